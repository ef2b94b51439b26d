package uc;

public interface TWSListener {
}
