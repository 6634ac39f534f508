/*
 * JSON model of a category list that starts out empty rather than null.
 */
package com.dorvivia.songflip.Model;

import java.util.ArrayList;
import java.util.List;

public class BrowserCategoryList extends BaseModel {
    public List<BrowserCategory> categories = new ArrayList<>();
}
