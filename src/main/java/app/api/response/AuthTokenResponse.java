package app.api.response;

/*
 * Tokenの認証
 */
public final class AuthTokenResponse extends LoginResponse {}
