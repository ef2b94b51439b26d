package app.feature;

public class FontManager {
}
