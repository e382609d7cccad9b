/*
 * A response whose parsing depends on a kind fixed at construction. Kind 0 and every other kind
 * alike only call checkResult on the reply and discard its return value.
 */
package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class KindedResponse extends BaseResponse
{
    public final int kind;

    public KindedResponse(int kind)
    {
        super();
        this.kind = kind;
    }

    public final void parseResponse(JSONObject jsonValue) throws JSONException
    {
        switch (kind)
        {
            case 0:
            {
                checkResult(jsonValue);
                return;
            }
            default:
            {
                checkResult(jsonValue);
                return;
            }
        }
    }
}
