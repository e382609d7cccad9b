package gateway;

/**
 * HttpRequest のメソッド番号(1～4)を接続方法の番号(0～3)に変換する
 */
public final class WebGateway {

    private WebGateway() {
    }

    /**
     * @param method HttpRequest.method (1～3:POST、4:GET)
     * @return 0～2:POST、3:GET、-1:不明
     */
    public static int toMethodCode(int method) {
        if (method >= 1 && method <= 4) {
            return method - 1;
        }
        return -1;
    }
}
