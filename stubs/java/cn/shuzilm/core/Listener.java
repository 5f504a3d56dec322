// Stand-in for the shuzilm device-ID SDK's callback, used because that SDK is not served by any reachable registry.
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
