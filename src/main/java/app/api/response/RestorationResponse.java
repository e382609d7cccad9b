package app.api.response;

/**
 * Adds nothing to BaseResponse, so callers use its checkResult and helpers directly.
 */
public final class RestorationResponse extends BaseResponse
{
}
