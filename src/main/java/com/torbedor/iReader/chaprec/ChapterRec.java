/*
 * Holds a nested data tree with no logic of its own: ChapterRec wraps one LocalBookRecommendBean,
 * which carries a book id, a chapter interval, a type string and a list of BooksBean, each with
 * its own list of TagsBean. Every field is private behind a plain getter and setter pair, so a
 * bean-property JSON mapper can fill it. Nothing checks values, so anything the answer leaves out
 * stays null, 0 or false.
 */
package com.torbedor.iReader.chaprec;

import java.util.List;

/**
 * The server's book recommendation for a local book (parsed with fastjson): books to suggest on the page at the
 * end of every chapterInterval-th chapter.
 */
public class ChapterRec {
    /**
     * Null until set, so a caller must check it before reading any recommendation.
     */
    private LocalBookRecommendBean localBookRecommend;

    public LocalBookRecommendBean getLocalBookRecommend() {
        return localBookRecommend;
    }

    public void setLocalBookRecommend(LocalBookRecommendBean localBookRecommend) {
        this.localBookRecommend = localBookRecommend;
    }

    public static class LocalBookRecommendBean {
        private int bookId;
        /**
         * Stays 0 when the answer omits it, so a caller that takes the chapter index modulo this
         * value must guard against zero first.
         */
        private int chapterInterval;
        private String recType;
        /**
         * Null when the answer had no list. The getter hands back this same list object, so
         * changes made through it show here.
         */
        private List<BooksBean> books;

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getChapterInterval() {
            return chapterInterval;
        }

        public void setChapterInterval(int chapterInterval) {
            this.chapterInterval = chapterInterval;
        }

        /** The recommendation policy, reported with clicks. */
        public String getRecType() {
            return recType;
        }

        public void setRecType(String recType) {
            this.recType = recType;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        /**
         * One suggested book; id and relationBookId read 0 and the strings read null when the
         * answer leaves them out.
         */
        public static class BooksBean {
            private int id;
            private int relationBookId;
            private String name;
            private String author;
            private String urlCover;
            private String recReason;
            /**
             * Defaults to false, so a missing value reads as not on the shelf.
             */
            private boolean addShelf;
            /**
             * Null when the book has no tags; each entry pairs a label with an address.
             */
            private List<TagsBean> tags;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /** Another edition of the same book, 0 when none. */
            public int getRelationBookId() {
                return relationBookId;
            }

            public void setRelationBookId(int relationBookId) {
                this.relationBookId = relationBookId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getUrlCover() {
                return urlCover;
            }

            public void setUrlCover(String urlCover) {
                this.urlCover = urlCover;
            }

            public String getRecReason() {
                return recReason;
            }

            public void setRecReason(String recReason) {
                this.recReason = recReason;
            }

            /** Whether the book is on the shelf already. */
            public boolean isAddShelf() {
                return addShelf;
            }

            public void setAddShelf(boolean addShelf) {
                this.addShelf = addShelf;
            }

            public List<TagsBean> getTags() {
                return tags;
            }

            public void setTags(List<TagsBean> tags) {
                this.tags = tags;
            }

            /**
             * A tag's label and its address, both null unless set.
             */
            public static class TagsBean {
                private String name;
                private String url;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
