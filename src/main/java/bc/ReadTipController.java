package bc;

public class ReadTipController {
}
