package book;

public class CatalogReadController {
}
