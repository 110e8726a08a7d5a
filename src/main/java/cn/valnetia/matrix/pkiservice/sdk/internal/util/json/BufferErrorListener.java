/*
 * Keeps the errors of one parse: start empties the buffer so a previous string's messages don't
 * carry over.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util.json;

/**
 * 把解析错误收进 buffer，由子类在 end 时输出
 */
public abstract class BufferErrorListener implements JSONErrorListener {

    protected StringBuffer buffer = new StringBuffer();

    @Override
    public void start(String jsonString) {
        this.buffer.setLength(0);
    }

    @Override
    public void error(String message, int position) {
        // For example error("':'", 12) appends expected ':' at position 12 followed by a newline.
        this.buffer.append("expected ").append(message).append(" at position ").append(position).append('\n');
    }
}
