/*
 * Extends HummResult with one string payload, data_response, readable directly or through its
 * accessor pair.
 */
package humm.android.api.Model;

public class HummBasicResult extends HummResult{

    public String data_response;

    public String getData_response() {
        return data_response;
    }

    public void setData_response(String data_response) {
        this.data_response = data_response;
    }
}
