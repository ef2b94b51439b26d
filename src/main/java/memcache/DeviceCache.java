package memcache;

public class DeviceCache {
}
