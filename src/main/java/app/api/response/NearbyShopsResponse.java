package app.api.response;

/**
 * 周辺のショップ
 */
public final class NearbyShopsResponse extends ShopResponse {}
