/*
 * Stand-in for the phone's Wi-Fi (a device; a Robolectric shadow named in robolectric.properties): a scan
 * finds the access points of data.json's "dashCam"; joining a configured network makes it the phone's
 * connection, with the dash cam's address as the gateway when it is the camera's; removing the network
 * that is joined leaves it.
 */
package standin.host;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {

    private JsonObject dashCam;

    private JsonObject dashCam() {
        if (dashCam == null) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/data.json")),
                    StandardCharsets.UTF_8)) {
                dashCam = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("dashCam");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return dashCam;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        // Results set through Robolectric's setScanResults come first; only an empty or absent
        // list falls back to the access points in the file, each at a fixed level of -50 dBm,
        // where a phone reports measured levels.
        List<ScanResult> set = super.getScanResults();
        if (set != null && !set.isEmpty()) {
            return set;
        }
        List<ScanResult> found = new ArrayList<>();
        for (JsonElement element : dashCam().getAsJsonArray("aps")) {
            JsonObject ap = element.getAsJsonObject();
            ScanResult result = new ScanResult();
            result.SSID = ap.get("ssid").getAsString();
            result.BSSID = ap.get("bssid").getAsString();
            result.capabilities = ap.get("capabilities").getAsString();
            result.level = -50;
            found.add(result);
        }
        return found;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = configured(netId);
        // On a phone, enabling a network only starts the join and the connection info changes
        // later; here both infos are set at once, and the gateway stays 0 unless the access
        // point's bssid equals the camera's "mac".
        if (enabled && config != null) {
            String ssid = config.SSID.replace("\"", "");
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setNetworkId(netId);
            DhcpInfo dhcp = new DhcpInfo();
            for (JsonElement ap : dashCam().getAsJsonArray("aps")) {
                if (ssid.equals(ap.getAsJsonObject().get("ssid").getAsString())) {
                    String bssid = ap.getAsJsonObject().get("bssid").getAsString();
                    shadowOf(info).setBSSID(bssid);
                    if (bssid.equals(dashCam().get("mac").getAsString())) {
                        dhcp.gateway = address(dashCam().get("address").getAsString());
                    }
                }
            }
            setConnectionInfo(info);
            setDhcpInfo(dhcp);
        }
        return enabled;
    }

    @Implementation
    @Override
    protected boolean removeNetwork(int netId) {
        WifiConfiguration config = configured(netId);
        boolean removed = super.removeNetwork(netId);
        if (removed && config != null && getConnectionInfo() != null && getConnectionInfo().getNetworkId() == netId) {
            setConnectionInfo(ShadowWifiInfo.newInstance());
            setDhcpInfo(new DhcpInfo());
        }
        return removed;
    }

    private WifiConfiguration configured(int netId) {
        for (WifiConfiguration config : getConfiguredNetworks()) {
            if (config.networkId == netId) {
                return config;
            }
        }
        return null;
    }

    /** Android's form: the first byte of the address in the lowest bits. */
    private static int address(String ip) {
        try {
            byte[] bytes = InetAddress.getByName(ip).getAddress();
            return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
        } catch (IOException e) {
            throw new IllegalArgumentException(ip, e);
        }
    }
}
