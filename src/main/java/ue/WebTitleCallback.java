package ue;

public interface WebTitleCallback {
}
