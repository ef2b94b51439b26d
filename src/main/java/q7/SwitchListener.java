package q7;

public interface SwitchListener {
}
