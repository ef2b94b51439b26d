package m9;

public class SerialBookManager {
}
