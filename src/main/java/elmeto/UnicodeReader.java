package elmeto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads a stream in the encoding that its byte-order mark names, without the mark. A stream
 * without a mark is read from its first byte in the given encoding.
 */
public class UnicodeReader extends Reader {
    
    // UTF-32LE comes before UTF-16LE, whose mark is the first half of its own.
    private static final String[] ENCODINGS = {"UTF-32BE", "UTF-32LE", "UTF-8", "UTF-16BE", "UTF-16LE"};
    private static final int[][] MARKS = {{0x00,0x00,0xFE,0xFF}, {0xFF,0xFE,0x00,0x00}, {0xEF,0xBB,0xBF}, {0xFE,0xFF}, {0xFF,0xFE}};
    
    private final InputStreamReader reader;
    
    public UnicodeReader(InputStream stream, String encoding) throws IOException {
        PushbackInputStream in = new PushbackInputStream(stream, 4);
        byte[] head = new byte[4];
        int length = 0;
        int read;
        while(length < head.length && (read = in.read(head, length, head.length - length)) > 0){
            length += read;
        }
        int markLength = 0;
        for(int i = 0;i<MARKS.length && markLength == 0;i++){
            int j = 0;
            while(j < MARKS[i].length && j < length && (head[j] & 0xFF) == MARKS[i][j]){
                j++;
            }
            if(j == MARKS[i].length){
                encoding = ENCODINGS[i];
                markLength = j;
            }
        }
        if(length > markLength){
            in.unread(head, markLength, length - markLength);
        }
        reader = new InputStreamReader(in, encoding);
    }
    
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader.read(cbuf, off, len);
    }
    
    @Override
    public void close() throws IOException {
        reader.close();
    }
    
}
