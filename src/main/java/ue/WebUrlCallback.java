package ue;

public interface WebUrlCallback {
}
