package zc;

public interface FragmentListener {
}
