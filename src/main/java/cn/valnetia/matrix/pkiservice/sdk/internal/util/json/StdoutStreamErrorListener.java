/*
 * Prints the inherited buffer's contents to standard output when end is called, with no newline
 * added.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util.json;

public class StdoutStreamErrorListener extends BufferErrorListener {
    @Override
    public void end() {
        System.out.print(this.buffer.toString());
    }
}
