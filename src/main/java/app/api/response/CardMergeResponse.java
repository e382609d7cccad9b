/*
 * Declares no fields or methods, so all of its behaviour comes from BaseResponse.
 */
package app.api.response;

public final class CardMergeResponse extends BaseResponse {}
