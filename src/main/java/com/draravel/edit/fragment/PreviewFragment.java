/*
 * Renders a preview of the active editor's text in a WebView. onCreateView configures the WebView.
 * onViewCreated chooses HTML or Markdown from the editor's highlighter language, or from the file
 * extension when the language gives no answer. HTML is loaded directly; Markdown goes to
 * PreviewTask, which converts it with commonmark off the main thread. Both paths use the file's
 * parent directory as the base URL so that relative links resolve there, and onDestroyView clears
 * webView so that a late task result is dropped.
 */
package com.draravel.edit.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import unnamed.FileDocument;
import unnamed.FileUtils;
import unnamed.LanguageSupport;
import unnamed.R;
import android.support.v4.app.Fragment;

public class PreviewFragment extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.preview, null, false);
		webView = (WebView) root.findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		// The two file-URL access setters exist only from API 16, so older devices keep the
		// defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(true);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the field is how PreviewTask.showHtml detects that the view is gone.
		webView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (webView == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			TextEditor editor = activity.getEditorStack()
					.getActiveEditor();
			FileDocument fileInfo = activity.getEditorStack()
					.getActiveFile();

			// With no editor, no file or empty text, nothing is loaded and the WebView stays
			// blank.
			if (editor == null || fileInfo == null
					|| TextUtils.isEmpty(editor.getText())) {
				return;
			}

			boolean isHtml = false;
			boolean isMarkdown = false;

			LanguageSupport language = editor.getText()
					.getHighlighter();

			// The editor's language decides first, the file extension otherwise
			if (language != null && "HTML".equals(language.getLanguageName())) {
				isHtml = true;
			} else if (language != null
					&& "Markdown".equals(language.getLanguageName())) {
				isMarkdown = true;
			} else {
				String ext = FileUtils.getFileExtension(fileInfo
						.getName());
				if ("html".equals(ext) || "htm".equals(ext)
						|| "htmls".equals(ext)
						|| "uhtml".equals(ext)) {
					isHtml = true;
				} else if ("md".equals(ext) || "markdown".equals(ext)) {
					isMarkdown = true;
				}
			}

			webView.clearCache(true);

			if (isHtml) {
				String parent = fileInfo.getParentPath();
				if (parent != null) {
					parent = Uri.fromFile(new File(parent)).toString();
					if (!parent.endsWith("/"))
						parent += "/";
				}

				String data = editor.getText().toString();
				// A null MIME type makes WebView treat the data as text/html; the charset comes
				// from the file.
				webView.loadDataWithBaseURL(parent, data, null,
						fileInfo.getCharset(), null);
			} else if (isMarkdown) {
				// Any file that is neither HTML nor Markdown reaches neither branch, so the
				// preview stays empty.
				PreviewTask previewTask = new PreviewTask(
						fileInfo.getParentPath(), editor.getText()
								.toString(), fileInfo.getCharset());
				previewTask.execute();
			}
		}
	}

	class PreviewTask extends AsyncTask<Void, Void, String> {
		private String path;

		private String content;
		private String encoding;

		public PreviewTask(String path, String content, String encoding) {
			super();
			this.path = path;
			this.content = content;
			this.encoding = encoding;
		}

		@Override
		protected String doInBackground(Void... params) {
			return renderMarkdown(params);
		}

		protected String renderMarkdown(Void[] params) {
			try {
				// A new parser and renderer are built for each call, and the result is an HTML
				// fragment with no surrounding page.
				return HtmlRenderer.builder().build().render(Parser.builder().build().parse(content));
			} catch (Exception e) {
				// On failure the stack trace becomes the page instead. Tabs turn into four
				// non-breaking spaces and newlines into <br/>, and the encoding is switched to
				// UTF-8 for this error text.
				encoding = "UTF-8";

				StringWriter writer = new StringWriter();
				writer.write("<b>Preview failed with error:</b><br/><br/>");
				e.printStackTrace(new PrintWriter(writer));

				String error = writer.toString()
						.replace(
								"\t",
								"&nbsp;&nbsp;&nbsp;&nbsp;")
						.replace("\n", "<br/>");
				return error;
			}
		}

		@Override
		protected void onPostExecute(String html) {
			showHtml(html);
		}

		protected void showHtml(String html) {
			// webView is null if the view was destroyed before rendering finished; the result is
			// then discarded.
			if (webView != null) {
				String base = null;

				if (path != null) {
					base = Uri.fromFile(new File(path)).toString();
					if (!base.endsWith("/"))
						base += "/";
				}

				webView.loadDataWithBaseURL(base, html, null,
						encoding, null);
			}
		}
	}

}
