package app.feature;

public class StringResources {
}
