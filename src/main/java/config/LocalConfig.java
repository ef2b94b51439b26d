package config;

public class LocalConfig {
}
