package cn.org.nordevia.fast.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IpUtil {

    /**
     * The IPv4 address of the Wi-Fi interface (wlan0), or else of the first other interface that is
     * up and not a loopback. Returns "" when there is none.
     */
    public static String getWiFiIpAddressString() {
        String fallback = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        if (networkInterface.getName().startsWith("wlan")) {
                            return address.getHostAddress();
                        }
                        if (fallback.isEmpty()) {
                            fallback = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return fallback;
    }
}
