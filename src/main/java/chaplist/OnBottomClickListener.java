package chaplist;

public class OnBottomClickListener {
}
