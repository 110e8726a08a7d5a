/*
 * Declares callbacks for the JSON input text, for each error message with its position, and for
 * the end.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util.json;

public interface JSONErrorListener {
    public void start(String jsonString);

    public void error(String message, int position);

    public void end();
}
