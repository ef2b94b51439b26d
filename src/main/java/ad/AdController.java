package ad;

public class AdController {
}
