package ue;

public interface JsInvokeCallback {
}
