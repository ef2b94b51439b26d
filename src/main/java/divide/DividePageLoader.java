package divide;

public class DividePageLoader {
}
