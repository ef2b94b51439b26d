package tws;

public class TwsListener {
}
