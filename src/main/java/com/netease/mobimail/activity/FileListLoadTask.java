/*
 * Builds the file list adapter for one folder in doInBackground. onPostExecute then installs the
 * adapter in the list view, records the folder as the current directory and hides the progress.
 * Cancelling only hides the progress.
 */
package com.netease.mobimail.activity;

import java.io.File;

import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.command.BaseTask;

class FileListLoadTask extends BaseTask {
  final FileExplorerActivity activity;
  final File[] files;
  final File folder;
  /**
   * Written by loadFiles and read by showFiles, so it holds a value only after the build step has
   * run.
   */
  FileExplorerAdapter adapter;
  
  FileListLoadTask(FileExplorerActivity activity, File[] files, File folder) {
    this.activity = activity;
    this.files = files;
    this.folder = folder;
  }
  
  @Override
  protected Object doInBackground(Object ... params) {
    return loadFiles((Void[]) params);
  }
  
  @Override
  protected void onPostExecute(Object value) {
    showFiles((Void) value);
  }
  
  protected Void loadFiles(Void ... params) {
    adapter = activity.buildFileAdapter(files);
    return null;
  }
  
  protected void showFiles(Void value) {
    activity.fileAdapter = adapter;
    activity.listView.setAdapter(activity.fileAdapter);
    activity.currentDirectory = folder;
    activity.showProgress( false);
  }
  
  @Override
  protected void onCancelled() {
    super.onCancelled();
    activity.showProgress( false);
  }
  
}
