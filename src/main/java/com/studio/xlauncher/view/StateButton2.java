/*
 * Shows one item's state as a label over a progress bar, and inflates both from a layout into this
 * view when it is built. setStatus takes a status code and sets the label text, text colour,
 * background, progress bar visibility and whether the view is clickable. The code is either the
 * theme "in use" value or a FileDownloader download status. setProgress only moves the bar, and
 * the bar is only shown while setStatus is in one of the downloading states.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.studio.xlauncher.R;
import com.studio.xlauncher.theme.ThemeStatus;

public class StateButton2 extends RelativeLayout {

  /** 根容器 */
  private RelativeLayout viewRoot;
  /** 进度容器 */
  private ProgressBar progressBar;
  /** 进度文字 */
  private TextView progressTv;

  public StateButton2(Context context) {
    super(context);
    initViews();
  }

  public StateButton2(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public StateButton2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    // With a null parent the inflated root's own layout attributes are ignored, so addView below
    // gives it default layout params.
    viewRoot = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.status_bugtton,null);
    addView(viewRoot);
    progressBar = (ProgressBar) viewRoot.findViewById(R.id.progress);
    progressTv = (TextView) viewRoot.findViewById(R.id.state_text);
  }

  /** 进度 */
  public void setProgress(int progress) {
    progressBar.setProgress(progress);
  }

  /** 设置状态 */
  public void setStatus(int status) {
    // Java needs distinct constant case labels, so ThemeStatus.STATUS_USING cannot equal any
    // FileDownloadStatus value listed here.
    switch (status) {
      case ThemeStatus.STATUS_USING:
        // 已安装
        progressTv.setTextColor(Color.parseColor("#107737"));
        progressTv.setText("使用中");
        // A null background plus no clicks marks a state where tapping has no use.
        progressTv.setBackground(null);
        progressBar.setVisibility(View.GONE);
        setClickable(false);
        break;
      case FileDownloadStatus.completed:
        // 已下载
        progressTv.setTextColor(Color.parseColor("#ffffff"));
        progressTv.setText("应用");
        progressTv.setBackgroundResource(R.drawable.btn_status_button_bg_downloaded_3);
        progressBar.setVisibility(View.GONE);
        setClickable(true);
        break;
      // Paused, failed and retrying downloads all ask for a new download with the same look.
      case FileDownloadStatus.paused:
      case FileDownloadStatus.error:
      case FileDownloadStatus.retry:
        progressTv.setTextColor(Color.parseColor("#ffffff"));
        progressTv.setText("重新下载");
        progressTv.setBackgroundResource(R.drawable.btn_status_button_bg_undownload_2);
        progressBar.setVisibility(View.GONE);
        setClickable(true);
        break;
      // The invalid status and the default branch give the same result: a plain download button
      // for a status this switch does not otherwise handle.
      case FileDownloadStatus.INVALID_STATUS:
        progressTv.setTextColor(Color.parseColor("#ffffff"));
        progressTv.setText("下载");
        progressTv.setBackgroundResource(R.drawable.btn_status_button_bg_undownload_2);
        progressBar.setVisibility(View.GONE);
        setClickable(true);
        break;
      case FileDownloadStatus.pending:
      case FileDownloadStatus.connected:
      case FileDownloadStatus.progress:
      case FileDownloadStatus.blockComplete:
      case FileDownloadStatus.started:
      case FileDownloadStatus.toLaunchPool:
      case FileDownloadStatus.toFileDownloadService:
        // 下载进行中的各状态
        progressTv.setTextColor(Color.parseColor("#ffffff"));
        progressTv.setText("下载中");
        progressTv.setBackground(null);
        // The only branch that shows the bar, so progress passed to setProgress is visible only in
        // these states.
        progressBar.setVisibility(View.VISIBLE);
        setClickable(false);
        break;
      default:
        progressTv.setTextColor(Color.parseColor("#ffffff"));
        progressTv.setText("下载");
        progressTv.setBackgroundResource(R.drawable.btn_status_button_bg_undownload_2);
        progressBar.setVisibility(View.GONE);
        setClickable(true);
        break;
    }
  }

}
