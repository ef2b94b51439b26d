package adfree;

public class AdFreeManager {
}
