package fd;

public class ViewStyleHelper {
}
