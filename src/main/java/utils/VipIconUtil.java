package utils;

public class VipIconUtil {
}
