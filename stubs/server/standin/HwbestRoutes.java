package standin;

/**
 * The hwbest engine's key check. GET /moblieAppVersion/checkApkKey?packageName=.. ALWAYS refuses, whatever it
 * is sent: {@code {"code":0,"msg":"..","data":{"result":false}}} in the QuerySdkKeyStatus shape (code 1 would
 * pass). No key is made or accepted here.
 */
final class HwbestRoutes {

    private HwbestRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/moblieAppVersion/checkApkKey", exchange -> {
            StandInServer.body(exchange);
            String packageName = StandInServer.query(exchange).getOrDefault("packageName", "");
            StandInServer.json(exchange, "{\"code\":0,\"msg\":" + StandInServer.quote("key check refused for "
                    + packageName + ": this stand-in accepts no key") + ",\"data\":{\"result\":false}}");
        });
    }
}
