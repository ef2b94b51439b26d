package bookcontroller;

public class CircleBookController {
}
