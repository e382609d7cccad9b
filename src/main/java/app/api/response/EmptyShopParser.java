package app.api.response;

/**
 * ショップの空白
 */
public final class EmptyShopParser extends ShopResponse {}
