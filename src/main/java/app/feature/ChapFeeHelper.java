package app.feature;

public class ChapFeeHelper {
}
