package catalog;

public interface CatalogListener {
}
