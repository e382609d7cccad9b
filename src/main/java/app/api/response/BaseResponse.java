/*
 * Base for API responses: subclasses call checkResult, which sets success and on failure fills
 * error, then read value with optStringOr, which returns the default for absent or JSON null keys.
 */
package app.api.response;

import java.io.Serializable;

import app.constants.ErrorCodeTable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse implements Serializable
{
	public ErrorInfo error;
	public boolean success;

	public final boolean checkResult(final JSONObject json) throws JSONException
	{
		// Throws JSONException when result is missing or not a boolean, and on failure also when
		// errorCode is missing.
		this.success = json.getBoolean("result");

		if (!this.success)
		{
			this.error = new ErrorInfo();
			final String errorCode = json.getString("errorCode");

			// Map the server's error code to its numeric value, -1 when unknown
			this.error.code = -1;
			{
				int n = 0;
				while (true)
				{
					if (n < 34)
					{
						// Scans the first 34 table entries in order, so if errorCode equals
						// codes[5], code becomes codeValues[5] and the scan stops.
						if (ErrorCodeTable.codes[n].compareTo(errorCode) == 0)
						{
							this.error.code = ErrorCodeTable.codeValues[n];
							break;
						}
						++n;
					}
					else
					{
						break;
					}
				}
			}
			this.error.label = json.optString("error");
		}

		return this.success;
	}

	public final String optStringOr(final JSONObject json, final String key, final String defVal)
	{
		return this.isMissing(json, key) ? defVal : json.optString(key, defVal);
	}

	public final boolean isMissing(final JSONObject json, final String key)
	{
		return json == null || !json.has(key) || json.isNull(key);
	}
}
