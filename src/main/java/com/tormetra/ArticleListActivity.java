/*
 * Declares an empty class with no fields or methods.
 */
package com.tormetra;

public class ArticleListActivity {
}
