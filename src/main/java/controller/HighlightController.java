package controller;

public class HighlightController {
}
