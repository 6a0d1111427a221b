/*
 * Loads and shows one blog post. onCreate checks the forum, the post id and the forum's CMS
 * address, builds the request address and asks BlogRepository for the post, passing itself as the
 * callback. onBlogDetail then sets the title and renders the HTML body.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.account.BlogRepository;
import com.syledor.tapatalkpro.bean.BlogDetail;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * One blog post of a forum's CMS, opened with its id in "blogId" and the forum in
 * "tapatalkforum". The post is fetched from the forum's CMS address.
 */
public class BlogActivity extends ForumToolbarActivity implements BlogRepository.BlogDetailCallback {
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_detail_layout);
        setupToolbar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        contentView = findViewById(R.id.content);
        String blogId = getIntent().getStringExtra("blogId");
        // Any missing piece closes the screen before a request is made.
        if (forum == null || StringUtils.isEmpty(blogId) || StringUtils.isEmpty(forum.getCms_url())) {
            finish();
            return;
        }
        String cmsUrl = forum.getCms_url();
        // Adds the slash the path needs. For example, a CMS address of site/cms with post id 12
        // becomes site/cms/index.php?tapatalk=blog&blog_id=12.
        if (!cmsUrl.endsWith("/")) {
            cmsUrl = cmsUrl + "/";
        }
        new BlogRepository(this, forumStatus).getBlogDetail(cmsUrl + "index.php?tapatalk=blog&blog_id=" + blogId, this);
    }

    @Override
    public void onBlogDetail(BlogDetail detail) {
        // The answer can arrive after the screen has started closing. In that case, or when no
        // post came back, nothing is changed.
        if (detail == null || isFinishing()) {
            return;
        }
        setTitle(detail.getTitle());
        contentView.setText(Html.fromHtml(detail.getContent()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
