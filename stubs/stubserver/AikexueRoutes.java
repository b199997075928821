package stubserver;

/**
 * STAND-IN SERVER, P1 aikexue's endpoints (sso, akx, the game files), under /akx/, /akxsso/, /akxres/ of
 * {@link StubServer}; data seeded from stubs/stubserver/aikexue.json.
 */
final class AikexueRoutes {
    private AikexueRoutes() {
    }

    static void register(StubServer server) {
    }
}
