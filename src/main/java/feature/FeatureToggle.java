package feature;

public class FeatureToggle {
}
