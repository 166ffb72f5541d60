/*
 * Lists the accounts the current user has shared keys with before and returns the tapped one to
 * the caller. The history is a comma-separated string in shared preferences, kept per nickname,
 * and each entry becomes one KeyShareHistoryData row. Tapping a row marks it selected and redraws.
 * About 300 ms later the page finishes with RESULT_OK and the account name under
 * KEY_SHARE_ACCOUNT.
 */
package com.jalnefen.blelock.page.activity.lock.key;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalnefen.base_util.utils.DensityUtil;
import com.jalnefen.base_util.utils.ItemDecorationUtil;
import com.jalnefen.base_util.utils.SharePreferenceUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.KeyShareHistoryData;
import com.jalnefen.blelock.page.activity.BaseSMCActivity;
import com.jalnefen.blelock.page.widget.adapter.KeyShareHistoryAdapter;
import com.jalnefen.blelock.util.UserController;

import java.util.ArrayList;

/**
 * 选择分享用户页面
 */
public class KeyShareHistoryActivity extends BaseSMCActivity {

  /**
   * Result extra key from which the caller reads the chosen account name.
   */
  public static final String KEY_SHARE_ACCOUNT = "KEY_SHARE_ACCOUNT";

  @BindView(R.id.rv_share_user_list)
  protected RecyclerView shareUserListRv;

  private KeyShareHistoryAdapter keyShareHistoryAdapter;
  private ArrayList<KeyShareHistoryData> historyDataList = new ArrayList<>();

  @Override
  protected int getContentViewId() {
    return R.layout.activity_key_share_history;
  }

  @Override
  protected void initView() {
    super.initView();
    setTitleContent(getString(R.string.user_history));
    initRv();
  }

  @Override
  protected void initData() {
    super.initData();
    // 获取历史分享列表
    getShareHistory();
  }

  private void initRv() {
    shareUserListRv.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
    shareUserListRv.addItemDecoration(ItemDecorationUtil.getHorDivider(getActivityForNotNull(),
        0, DensityUtil.dip2px(getActivityForNotNull(), 8)));

    keyShareHistoryAdapter = new KeyShareHistoryAdapter(getActivityForNotNull(), historyDataList);
    keyShareHistoryAdapter.setOnItemClickListener(new KeyShareHistoryAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(KeyShareHistoryData item) {
        item.setSelected(true);
        keyShareHistoryAdapter.notifyDataSetChanged();
        // The delay gives the redrawn selection a moment on screen before the page closes. The
        // Handler uses the main looper, so setResult and finish run on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent();
            intent.putExtra(KEY_SHARE_ACCOUNT, item.getName());
            setResult(RESULT_OK, intent);
            finish();
          }
        }, 300);
      }
    });
    shareUserListRv.setAdapter(keyShareHistoryAdapter);
  }

  private void getShareHistory() {
    // 获取当前用户的分享列表
    String shareHistory = SharePreferenceUtil
        .getString("SHARE_USER_LIST_" + UserController.getUserData().getNickName());
    // A null or empty history shows a toast and leaves the list empty.
    if (TextUtils.isEmpty(shareHistory)) {
      ToastUtil.show(getActivityForNotNull(), getString(R.string.share_user_history_empty));
      return;
    }
    // String.split drops trailing empty strings, so "a,b," yields two rows, while ",a" yields an
    // empty first row.
    String[] split = shareHistory.split(",");
    for (int i = 0; i < split.length; i++) {
      // 生成实体类 放进列表
      historyDataList.add(new KeyShareHistoryData(split[i]));
    }
    keyShareHistoryAdapter.notifyDataSetChanged();
  }

}
