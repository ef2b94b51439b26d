package fa;

public class UrlRewriter {
}
