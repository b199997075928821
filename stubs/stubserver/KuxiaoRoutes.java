package stubserver;

/**
 * STAND-IN SERVER, P2 kuxiao's endpoints (rcp, dms, SRV-I, ebs, fs, sso), registered on {@link StubServer};
 * data seeded from stubs/stubserver/kuxiao.json.
 */
final class KuxiaoRoutes {
    private KuxiaoRoutes() {
    }

    static void register(StubServer server) {
    }
}
