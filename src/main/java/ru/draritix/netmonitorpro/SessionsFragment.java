/*
 * Shows the stored monitoring sessions in a filterable, checkable RecyclerView and offers actions
 * on them: open, rename, delete, import from a zipped JSON file, and export to CSV, unique-cell
 * CSV, JSON or KML archives. The shared `items` list is rebuilt from the DataController snapshot
 * by getSessions and then cut down by applySessionFilter. The DataChangeListener, attached in
 * onResume and detached in onPause, repeats that rebuild when the controller reports changes. JSON
 * and KML exports run in two steps: the dialog sets a request flag and asks the controller for
 * every report of the session, and the listener starts exportJson or exportKml when the
 * all-reports notification arrives. All export tasks share mExportTask, mRowsFetched and mZipFile,
 * so only the most recently started export is tracked.
 */
package ru.draritix.netmonitorpro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.ExportImportObject;
import ru.draritix.netmonitorpro.model.FileTools;
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.provider.ReportsContentProvider;
import ru.draritix.netmonitorpro.provider.ReportsDatabaseHelper;
import ru.draritix.netmonitorpro.provider.ReportsProFields;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

// фрагмент для вкладки с перечнем всех сессий
public class SessionsFragment extends TabFragment
{
	// ключ для извлечения номера секции
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Sentinel for mPositionActive when no listed session has active == 1. The data listener
	 * checks for it before calling notifyItemChanged, so no out-of-range index is passed to the
	 * adapter.
	 */
	public static final int NO_ACTIVE_IN_LIST = -1;

	/**
	 * Declared as Object, but every reader casts the elements to Session, so only Session
	 * instances may be added. The same list object is handed to the adapter, which is why it is
	 * cleared and refilled in place and never reassigned.
	 */
	private ArrayList<Object> items = new ArrayList<>();    // массив для данных
	private ProgressBar mProgressBar;   // прогрессбар для обновления данных
	private ImageButton mImageButtonDelete; // кнопка для удаления выделенных сессий
	private CheckBox mCheckAll; // галка "выбрать все"
	private RecyclerViewAdapter mAdapter;   // адаптер для работы с RecyclerView
	private DataController mDataController = null;  // менеджер данных
	private DataController.DataChangeListener mDataChangeListener;  // слушатель изменений данных в менеджере данных
	/**
	 * Ids of the sessions ticked for deletion. The set is saved in onSaveInstanceState and
	 * restored in onCreateView. The delete button and the "check all" box are enabled or ticked
	 * whenever it is non-empty, and the set is cleared when a DATA_DELETED notification arrives.
	 */
	private HashSet<Long> mCheckedSessions = new HashSet<>(); // хранилище для выделенных сессий
	private EditText mEditTextFilter;   // строка для фильтрации имён сессий
	private ImageButton mImageButtonFilter; // кнопка для фильтрации имён сессий
	private LinearLayout mDummyLinearLayout; // пустой прямоугольник, чтобы сбросить фокус на строке фильтра
	/**
	 * Index into the filtered `items` list, set by getSessions and getActivePosition. When more
	 * than one session has active == 1, the scans keep the last index they find.
	 */
	private int mPositionActive = NO_ACTIVE_IN_LIST;    // позиция в списке активной сессии
	private static final String CHECK_BOX_CHECKED = "check_box_is_checked"; // ключ для карты выделенных сессий
	private ImageButton mImageButtonMap;    // кнопка для перехода на активити с картой
	private AppCompatImageButton mImageButtonImport; // кнопка для загрузки сессии из JSON файла
	/**
	 * Request code sent with the file-chooser intent and matched in onActivityResult to tell the
	 * import result apart from other activity results.
	 */
	private static final int GETFILE_RESULT_CODE = 32; // код для вызова файлового менеджера
	private static final String TAG = "SessionsFragment";    // TAG для сообщений в лог
	private Settings mSettings; // настройка
	/**
	 * Used as the buffer size for both the buffered zip input and the extracted file's output, and
	 * as the chunk size of each read while unzipping.
	 */
	private static final int BUFFER_SIZE = 1024;    // размер буфера
	/**
	 * The archive made by the most recent export that reached the zipping stage. The e-mail button
	 * of every export dialog attaches this one file, so a later export replaces what an earlier
	 * dialog would send.
	 */
	private File mZipFile = null;   // файл для прикрепления к письму
	private TextView mTextViewProgress; // строка прогресса для диалога прогресса
	private AlertDialog mImportProgressDialog;  // диалог для отображения процесса чтения сессии
	/**
	 * Cancelled with cancel(false) by the interrupt button and by onPause. That call does not stop
	 * the thread; doInBackground checks isCancelled between stages, and AsyncTask then calls
	 * onCancelled instead of onPostExecute.
	 */
	private AsyncTask<Uri, Integer, Integer> mSessionImportTask;    // задача для чтения сессии из файла
	/**
	 * Stage codes passed to publishProgress during import. onProgressUpdate maps each one to a
	 * status string; any other value leaves the text unchanged.
	 */
	public static final int UNPACK_JSON = 1;    // этап по распаковке ZIP файла для импорта сессии
	public static final int PARSE_JSON = 2; // этап по парсингу JSON файла во время импорта сессии
	public static final int STORE_SESSION = 3;  // этап по записи данных во время импорта сессии
	public static final int IMPORT_DONE = 4;    // по завершении импорта сессии
	private String mExportMailMessage; // переменная для информационного сообщения при экспорте
	private String mJsonMailMessage; // переменная для информационного сообщения при экспорте JSON файла
	private AlertDialog mCsvDialog; // диалог с прогрессом при выполнении экспорта
	private AlertDialog mUniqueDialog; // диалог с прогрессом при выполнении экспорта уникальных БС
	/**
	 * One field serves the CSV, unique-cell, JSON and KML exports. Each dialog sets it to null
	 * before a new task is created, so a cancel from an old dialog cannot reach a task that is not
	 * yet running.
	 */
	private AsyncTask<Session, String, Integer> mExportTask; // таск для доступа к базе в фоне
	/**
	 * Holds -1 while an export is running and the task's result once onPostExecute stores it. The
	 * negative-button handlers cancel the task only while the value is negative, so pressing OK
	 * after completion does not trigger a cancel.
	 */
	private int mRowsFetched;   // переменная для хранения количества выбранных строк при экспорте
	/**
	 * Set on every long press and read later by the data listener when all reports have loaded.
	 * The JSON or KML export therefore always uses the most recently long-pressed session.
	 */
	private Session mLongPressedSession;    // переменная для хранения сессии, по которой был сделан долгий тап
	/**
	 * Set by the KML or JSON dialog before reports are requested. The listener clears it before
	 * starting the export, so a later all-reports notification does not start a second export; the
	 * dialog's negative button also clears it.
	 */
	private boolean isAllReportsForKmlRequested; // признак запроса на последующий экспорт полученных отчётов в KML файл
	private boolean isAllReportsForJsonRequested; // признак запроса на последующий экспорт полученных отчётов в JSON файл
	private TextView mJsonProgress, mKmlProgress;   // прогресс для диалога
	private ProgressBar mJsonProgressBar, mKmlProgressBar;  // прогресс-бар для диалога
	private AlertDialog mJsonDialog, mKmlDialog;    // диалог для JSON и KML
	private Button mJsonButtonNegative, mJsonButtonNeutral; // кнопки для диалога
	private Button mKmlButtonNegative, mKmlButtonNeutral; // кнопки для диалога
	private String mKmlMailMessage; // переменная для информационного сообщения при экспорте KML файла
	private FrameLayout mFrameLayoutBlocking;  // фрейм-лэйаут для блокировки нижних лэйаутов на время обновления
	/**
	 * The host activity, cast in onCreateView. It stays null if the activity does not implement
	 * the interface, because the ClassCastException is caught; every lockAccess call is then
	 * skipped.
	 */
	private LockAccessListener mLockAccessListener; // интерфейс для блокировки доступа

	/**
	 * Stores the section number in the fragment arguments under ARG_SECTION_NUMBER, so the value
	 * is kept when the system re-creates the fragment.
	 */
	public static SessionsFragment newInstance(int sectionNumber)
	{
		SessionsFragment fragment = new SessionsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// сохранить в хранилище выделенный элемент на экране
		super.onSaveInstanceState(outState);
		// HashSet is Serializable, so the whole set is stored. onCreateView casts it back when
		// savedInstanceState is not null.
		outState.putSerializable(CHECK_BOX_CHECKED, mCheckedSessions);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The data source depends on whether monitoring is running: the online source while it
		// runs, the content-provider source otherwise. Both are built from the application
		// context, not the activity.
		super.onCreate(savedInstanceState);

		// получить экземпляр настроечного класса
		mSettings = Settings.getInstance(getActivity().getApplicationContext());

		// получить экземпляр менеджера данных
		mDataController = DataController.getInstance(mSettings.isMonitoringRunning() ?
			OnLineDataSource.getInstance(getActivity().getApplicationContext()) :
			ContentDataSource.getInstance(getActivity().getApplicationContext()),
			getActivity().getApplicationContext());

		// новый менеджер данных ещё не читал сохранённые сессии
		if (mDataController.getSafeSessions().isEmpty())
		{
			// The reload depends only on the snapshot being empty, so a database with no sessions
			// also triggers loadSessions on every onCreate.
			mDataController.loadSessions();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedState)
	{
		super.onViewCreated(view, savedState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The dummy layout takes focus so the filter field does not grab it and open the keyboard.
		// It is null until onCreateView has run, hence the check.
		if (mDummyLinearLayout != null)
		{
			// убрать фокус с EditText
			mDummyLinearLayout.requestFocus();
		}

		// The listener is re-attached here because onPause removes it. The SESSION_UPDATED request
		// that follows lets the list catch up on changes that were missed while the fragment was
		// paused.
		registerDataListener();

		if (mDataController != null)
		{
			// запросить данные
			mDataController.requestSendUpdate(DataController.SESSION_UPDATED);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The listener is detached first so no notification reaches the dialogs or views while
		// they are being torn down. The tasks are cancelled with cancel(false): background work
		// runs on until its next isCancelled check, and then onCancelled shows the "interrupted"
		// toast.
		unregisterDataListener();

		if (mJsonDialog != null)
		{
			mJsonDialog.dismiss();
		}

		if (mCsvDialog != null)
		{
			mCsvDialog.dismiss();
		}

		if (mKmlDialog != null)
		{
			mKmlDialog.dismiss();
		}

		if (mUniqueDialog != null)
		{
			mUniqueDialog.dismiss();
		}

		if (mExportTask != null)
		{
			mExportTask.cancel(false);
		}

		if (mSessionImportTask != null)
		{
			mSessionImportTask.cancel(false);
		}
	}

	@Override
	public void registerDataListener()
	{
		// Does nothing until onCreateView has built mDataChangeListener. The same
		// "SessionsFragment" key is used here and in unregisterDataListener, so removal matches
		// the registration.
		if (mDataChangeListener != null)
		{
			if (mDataController != null)
			{
				// присоединить слушатель изменений данных к менеджеру данных
				mDataController.setDataChangeListener("SessionsFragment", mDataChangeListener);
			}
		}
	}

	@Override
	public void unregisterDataListener()
	{
		if (mDataController != null)
		{
			// отсоединить слушатель изменений данных в сервисе
			mDataController.removeDataChangeListener("SessionsFragment");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// Wiring order matters: the views are found first, the checked set is restored, and the
		// list is loaded and filtered before the adapter is built, so the adapter's first layout
		// already shows the filtered rows. The listeners are attached only after the adapter
		// exists, because they call it.
		final View rootView = inflater.inflate(R.layout.fragment_sessions, container, false);

		// получить доступ к recycler view
		RecyclerView recyclerView = rootView.findViewById(R.id.fragment_sessions_recycle_view);

		// получить блокирующий фрейм
		mFrameLayoutBlocking = rootView.findViewById(R.id.fragment_sessions_blockingFrame);
		// спрятать блокирующий фрейм
		mFrameLayoutBlocking.setVisibility(View.INVISIBLE);

		// получить доступ к чекбоксу
		mCheckAll = rootView.findViewById(R.id.fragment_sessions_checkBox);
		mEditTextFilter = rootView.findViewById(R.id.fragment_sessions_editText_filter);
		mImageButtonFilter = rootView.findViewById(R.id.fragment_sessions_imageButton_filter);
		// Sets the initial filter icon from the current text: the funnel when the text is empty,
		// the cross otherwise.
		setImageToButtonFilter(mEditTextFilter.getText().toString());
		mProgressBar = rootView.findViewById(R.id.fragment_sessions_progressBar);
		// mutate() gives this progress bar its own copy of the drawable, so the accent-colour
		// filter does not tint other views that share the same drawable.
		mProgressBar.getIndeterminateDrawable().mutate().setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
		mProgressBar.setVisibility(View.INVISIBLE);
		mImageButtonDelete = rootView.findViewById(R.id.fragment_sessions_button_delete);

		// Restores the ticked ids after re-creation, replacing the empty set created by the field
		// initialiser. The cast is unchecked and relies on onSaveInstanceState having stored a
		// HashSet<Long>.
		if (savedInstanceState != null)
		{
			// если есть сохранённый экземпляр, читаем из него выделенный элемент
			mCheckedSessions = (HashSet<Long>)savedInstanceState.getSerializable(CHECK_BOX_CHECKED);
		}

		// создание экземпляра LinearLayoutManager и присоединение его к recycler view
		recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

		// отключить анимацию при обновлении строк
		SimpleItemAnimator animator = (SimpleItemAnimator)recyclerView.getItemAnimator();
		// The cast assumes the RecyclerView's default animator, which is a SimpleItemAnimator.
		// With change animations off, notifyItemChanged on the active row redraws it without a
		// cross-fade.
		animator.setSupportsChangeAnimations(false);

		// вызов функции загрузки данных
		getSessions();

		// применяем фильтр
		applySessionFilter(mEditTextFilter.getText().toString());

		// создание адаптера и присоединение к recycler view
		mAdapter = new RecyclerViewAdapter(items, this);
		// The adapter receives `items` itself, so every later clear/addAll/remove on that list
		// must be followed by a notify call for the adapter to show it.
		recyclerView.setAdapter(mAdapter);

		// слушатель для item events из адаптера
		mAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// The adapter's position indexes `items` directly, so it refers to the filtered
				// list, not to the controller's full list.
				final Session session = (Session)items.get(position);
				if (session != null)
				{
					switch (view.getId())
					{
						// The tap toggles membership in mCheckedSessions and sets the box to the
						// opposite of its previous state by hand. "Check all" becomes ticked as
						// soon as one session is ticked and is cleared only when the set becomes
						// empty, so it means "some are ticked".
						case R.id.fragment_sessions_item_checkBox:  // если нажали на чекбокс
							long id = session.getId();  // получить id сессии
							final boolean isChecked = mCheckedSessions.contains(id);    // проверить нажат ли чекбокс
							((CheckBox)view).setChecked(!isChecked);

							if (!isChecked)
							{
								// если не был нажат, то нажать + разрешить удаление
								mCheckedSessions.add(id);
								mCheckAll.setChecked(true);
								mImageButtonDelete.setEnabled(true);
							}
							else
							{
								// если был нажат, то убрать нажатие и проверить хранилище нажатий, если всё очистилось -  убрать все нажатия + заблокировать удаление
								mCheckedSessions.remove(id);
								if (mCheckedSessions.size() == 0)
								{
									mCheckAll.setChecked(false);
									mImageButtonDelete.setEnabled(false);
								}
							}
							break;

						// A tap on the row body offers to open that session; loadSessionDialog
						// shows nothing when the session is already the current one.
						case R.id.fragment_sessions_item_dual_card_view:    // если нажали на строку - диалог выбора сесси
							loadSessionDialog(session);
							break;
					}
				}
			}
		});

		// слушатель для item long click events из адаптера
		mAdapter.setOnItemLongClickListener(new RecyclerViewAdapter.OnItemLongClickListener()
		{
			@Override
			public void onItemLongClick(View view, int position)
			{
				// Stored in a field, not a local, because the JSON and KML exports finish later in
				// the data listener and need to know which session was long-pressed.
				mLongPressedSession = (Session)items.get(position);  // получить сессию по позиции
				if (mLongPressedSession != null)
				{
					switch (view.getId())
					{
						case R.id.fragment_sessions_item_dual_card_view:    // если был произведён долгий тап на строке
							// вызов диалога выбора действия
							chooseActionDialog(mLongPressedSession);
							break;
					}
				}
			}
		});

		// слушатель изменений данных
		mDataChangeListener = new DataController.DataChangeListener()
		{
			// fieldsChanged is a bit set. The first block refreshes only the active row, the
			// second block refreshes the whole list and ends the busy state, and the last two
			// blocks start a pending export. A single notification can run several of these blocks
			// in turn.
			@Override
			public void onDataChange(int fieldsChanged)
			{
				// если какие-то данные по сессии изменились, обновить данные в таблице
				if ((fieldsChanged & 9) != 0)
				{
					// The first block runs when any bit of mask 9 is set. getSessions computes
					// mPositionActive on the unfiltered list; the filter then removes rows, so
					// getActivePosition has to recompute the index against the filtered list
					// before the single row is redrawn.
					getSessions();  // вызов функции загрузки данных
					applySessionFilter(mEditTextFilter.getText().toString());
					getActivePosition();
					if (mPositionActive != NO_ACTIVE_IN_LIST)
					{
						mAdapter.notifyItemChanged(mPositionActive);
					}
				}

				// какие-то данные по сессии или по отчёту изменились
				if ((fieldsChanged & 0x66) != 0)
				{
					// The second block runs when any bit of mask 0x66 is set. It rebuilds the
					// list, hides the progress bar and unlocks the host; these are the
					// counterparts of what delete, rename and open do before calling the
					// controller.
					getSessions();  // вызов функции загрузки данных
					applySessionFilter(mEditTextFilter.getText().toString());

					mProgressBar.setVisibility(View.INVISIBLE);
					if (mLockAccessListener != null)
					{
						mLockAccessListener.lockAccess(false, false);
					}

					if ((fieldsChanged & DataController.DATA_DELETED) != 0)
					{
						// After a deletion the stored ids may point to rows that no longer exist,
						// so the selection and the controls that depend on it are reset together.
						mCheckedSessions.clear();
						mCheckAll.setChecked(false);
						mImageButtonDelete.setEnabled(false);
					}

					// обновить таблицу
					mAdapter.notifyDataSetChanged();
				}

				// если был изменён список отчётов и получен запрос на KML/JSON экспорт 
				if (((fieldsChanged & DataController.ALL_SESSION_REPORTS_LOADED) != 0) && isAllReportsForKmlRequested)
				{
					// The flag is cleared before exportKml is called, so a later
					// ALL_SESSION_REPORTS_LOADED notification does not start the same export
					// again.
					isAllReportsForKmlRequested = false;
					exportKml(mLongPressedSession);
				}
				// Checked separately from the KML flag. If both flags were set, both exports would
				// start from one notification and share mExportTask.
				if (((fieldsChanged & DataController.ALL_SESSION_REPORTS_LOADED) != 0) && isAllReportsForJsonRequested)
				{
					isAllReportsForJsonRequested = false;
					exportJson(mLongPressedSession);
				}
			}
		};

		// присоединить слушатель изменений данных к менеджеру данных
		mDataController.setDataChangeListener("SessionsFragment", mDataChangeListener);

		// определить нужно ли разрешить кнопку DELETE
		if (mCheckedSessions.size() > 0)
		{
			// Restores the "check all" and delete states to match a selection that came back from
			// saved state.
			mCheckAll.setChecked(true);
			mImageButtonDelete.setEnabled(true);
		}
		else
		{
			mCheckAll.setChecked(false);
			mImageButtonDelete.setEnabled(false);
		}

		// onClick для чекбокса
		mCheckAll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Ticks every visible session except the one with active == 1, so the running
				// session can never be selected for deletion. Unticking clears the whole set,
				// including ids that the current filter hides.
				if (mCheckAll.isChecked())
				{
					if (items.size() > 0)
					{
						// The raw-type double cast lets the Object list be iterated as sessions;
						// it relies on `items` holding only Session objects.
						for (Session session : (ArrayList<Session>)(ArrayList)items)
						{
							if (session.getActive() != 1)
							{
								mCheckedSessions.add(session.getId());
							}
						}
						mImageButtonDelete.setEnabled(true);
					}

					// Covers a list that holds only the active session, or no sessions at all:
					// nothing was added, so the box is unticked again and delete stays disabled.
					if (mCheckedSessions.size() == 0)
					{
						mCheckAll.setChecked(false);
						mImageButtonDelete.setEnabled(false);
					}
				}
				else
				{
					// Clearing the set disables delete straight away. notifyDataSetChanged below
					// lets the row check boxes redraw from the set.
					mCheckedSessions.clear();
					mImageButtonDelete.setEnabled(false);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		// TextWatcher для строки фильтрации имён сессий
		mEditTextFilter.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The list is rebuilt from the controller on every change because
				// applySessionFilter removes rows from `items`. Without the rebuild, shortening
				// the filter could not bring back rows that an earlier, longer filter had removed.
				String filter = s.toString();
				getSessions(); //вызов функции загрузки данных
				applySessionFilter(filter);
				setImageToButtonFilter(filter);
				mAdapter.notifyDataSetChanged();
			}
		});

		mDummyLinearLayout = rootView.findViewById(R.id.fragment_sessions_linear_dummy);
		// убрать фокус с EditText
		mDummyLinearLayout.requestFocus();

		// слушатель для обработки нажатия на кнопку ENTER (DONE) на программной клавиатуре
		mEditTextFilter.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the DONE action is handled here: the keyboard is hidden and focus moves to
				// the dummy layout. Other actions return false and get the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// закрыть программную клавиатуру
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

					// убрать фокус с EditText
					mDummyLinearLayout.requestFocus();

					return true;
				}
				return false;
			}
		});

		// обработчик для нажатия на кнопку фильтра (фильтр/сброс)
		mImageButtonFilter.setOnClickListener(new View.OnClickListener()
		{
			// Clearing the text fires the TextWatcher, which restores the full list and switches
			// the icon back to the funnel. The button therefore always resets the filter, whatever
			// icon it shows.
			@Override
			public void onClick(View v)
			{
				// очистка строки для фильтра
				mEditTextFilter.setText("");
			}
		});

		// если hashSet не пустой, то разрешить кнопку DELETE
		if (mCheckedSessions.size() == 0)
		{
			mImageButtonDelete.setEnabled(false);
		}
		else
		{
			mImageButtonDelete.setEnabled(true);
		}

		// обработчик для нажатия на кнопку удаления
		mImageButtonDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title uses the delete_dialog_part20 suffix when exactly one session is
				// ticked and delete_dialog_part2 otherwise. On confirmation the busy state is set
				// here and ended by the listener when the controller's notification arrives.
				int num = mCheckedSessions.size();
				if (num > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					if (num == 1)
					{
						builder.setTitle(getActivity().getString(R.string.delete_dialog_part1) + " " + num + " " + getActivity().getString(R.string.delete_dialog_part20));
					}
					else
					{
						builder.setTitle(getActivity().getString(R.string.delete_dialog_part1) + " " + num + " " + getActivity().getString(R.string.delete_dialog_part2));
					}
					builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							// запустить диалог с прогрессбаром обновления
							mProgressBar.setVisibility(View.VISIBLE);
							if (mLockAccessListener != null)
							{
								mLockAccessListener.lockAccess(true, true);
							}

							// The field itself is handed to the controller. The listener clears
							// this set after a DATA_DELETED notification.
							mDataController.deleteSessions(mCheckedSessions);
						}
					}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{

						}
					});
					builder.setCancelable(true);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		// обработчик для нажатия на кнопку перехода на активити с картой
		mImageButtonMap = rootView.findViewById(R.id.fragment_sessions_button_map);
		mImageButtonMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens MapsActivity with no extras.
				Intent startMapActivityIntent = new Intent(getActivity(), MapsActivity.class);
				startActivity(startMapActivityIntent);
			}
		});

		// обработчик для нажатия на кнопку импорта сессии из JSON файла
		mImageButtonImport = rootView.findViewById(R.id.fragment_sessions_button_import);
		mImageButtonImport.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getActivity().getString(R.string.import_dialog_title));
				builder.setMessage(getActivity().getString(R.string.import_dialog_message));

				builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							Intent getFileIntent = new Intent();
							getFileIntent.setType("*/*");
							getFileIntent.setAction(Intent.ACTION_GET_CONTENT);
							getFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
							// Wrapped in createChooser so the user picks the file manager. The
							// catch covers devices with no activity that handles
							// ACTION_GET_CONTENT.
							startActivityForResult(Intent.createChooser(getFileIntent, getString(R.string.settings_open_file_chooser)), GETFILE_RESULT_CODE);
						}
						catch (android.content.ActivityNotFoundException ex)
						{
							Toast.makeText(getActivity(), R.string.no_file_manager, Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{

					}
				});
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		try
		{
			// The host activity is expected to implement LockAccessListener. If it does not, the
			// cast fails, the exception is printed and locking is skipped for the life of this
			// view.
			mLockAccessListener = (LockAccessListener)getActivity();
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}

		if (mLockAccessListener != null)
		{
			// Each time the view is created, the host is told to start in the unlocked state.
			mLockAccessListener.lockAccess(false, false);
		}

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);

		// result от файлового менеджера при импорте сессии
		if (requestCode == GETFILE_RESULT_CODE)
		{
			// A cancelled pick returns another result code and nothing happens. A null data URI is
			// also ignored.
			if (resultCode == Activity.RESULT_OK)
			{
				Uri uri = resultData.getData();
				if (uri != null)
				{
					// Import pipeline: open the stream, extract the first zip entry into the app's
					// "json" folder, parse it with Gson into an ExportImportObject, then write the
					// session and its reports in one database transaction. The Integer result is 1
					// on success and 0 on any failure.
					mSessionImportTask = new AsyncTask<Uri, Integer, Integer>()
					{
						@Override
						protected void onPreExecute()
						{
							super.onPreExecute();

							showImportProgressDialog();
						}

						// Runs on the UI thread после публикации отдельного значения
						@Override
						protected void onProgressUpdate(Integer... values)
						{
							super.onProgressUpdate(values);

							// The dialog and its text view are created in onPreExecute; the checks
							// skip updates if the dialog was never built.
							if (mImportProgressDialog != null)
							{
								if (mTextViewProgress != null)
								{
									switch (values[0])
									{
										case UNPACK_JSON:    // на этапе распаковки ZIP файла
											mTextViewProgress.setText(getActivity().getString(R.string.import_session_unpack));
											break;
										case PARSE_JSON:    // на этапе парсинга JSON файла
											mTextViewProgress.setText(getActivity().getString(R.string.import_session_parse));
											break;
										case STORE_SESSION:
											mTextViewProgress.setText(getActivity().getString(R.string.import_session_store));
											break;
										case IMPORT_DONE:
											mTextViewProgress.setText(getActivity().getString(R.string.import_session_done));
											break;
										default:

											break;
									}
								}
							}
						}

						// выполняется в фоновом потоке
						@Override
						protected Integer doInBackground(Uri... uris)
						{
							// Stays 0 unless every stage succeeds. The same value decides which
							// toast onPostExecute shows.
							int result = 0;
							Uri path = uris[0];
							if (path != null)
							{
								// распаковка ZIP файла
								InputStream inputStream = null;
								try
								{
									// The content resolver is tried first. If it cannot open the
									// URI, the URI's path is opened as a plain file; when both
									// fail, inputStream stays null and every stage is skipped, so
									// the result is 0.
									inputStream = getActivity().getContentResolver().openInputStream(path);
								}
								catch (FileNotFoundException e)
								{
									e.printStackTrace();
									try
									{
										inputStream = new FileInputStream(new File(path.getPath()));
									}
									catch (FileNotFoundException e1)
									{
										e1.printStackTrace();
									}
								}

								if (inputStream != null)
								{
									File outputDirectory = null;
									try
									{
										// The folder is getExternalFilesDir(null)/json. The return
										// value of mkdir is not checked, so a folder that already
										// exists is simply reused.
										outputDirectory = new File(getActivity().getExternalFilesDir(null).getPath() + File.separator + "json");
										outputDirectory.mkdir();
									}
									catch (SecurityException e)
									{
										e.printStackTrace();
									}

									// очистить папку перед распаковкой
									FileTools.clearDir(outputDirectory);

									// Extraction runs only after the folder has been cleared, so
									// an old file cannot be mistaken for the one being extracted.
									publishProgress(UNPACK_JSON);

									// извлечь из zip
									boolean unzipResult = false;

									String jsonFileName = null;

									byte[] buffer = new byte[BUFFER_SIZE];

									ZipInputStream zipInputStream = null;
									ZipEntry zipEntry;

									try
									{
										zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream, BUFFER_SIZE));

										// Only the first entry is extracted and any further
										// entries are ignored. An archive with no entries leaves
										// unzipResult false, and the import fails.
										zipEntry = zipInputStream.getNextEntry();
										if (zipEntry != null)
										{
											jsonFileName = outputDirectory.getPath() + File.separator + zipEntry.getName();
											File jsonFile = new File(jsonFileName);
											// не распаковывать файл за пределы каталога распаковки
											if (!jsonFile.getCanonicalPath().startsWith(outputDirectory.getCanonicalPath() + File.separator))
											{
												// An entry name such as "../x.json" resolves outside
												// the unpack folder. The exception is caught below
												// with unzipResult still false, so nothing is
												// parsed.
												throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
											}
											FileOutputStream jsonFileOutputStream = new FileOutputStream(jsonFile, false);
											BufferedOutputStream bufferedFileOutputStream = new BufferedOutputStream(jsonFileOutputStream, BUFFER_SIZE);
											try
											{
												int count;

												// Copies the entry in chunks of up to BUFFER_SIZE
												// bytes until read returns -1, which marks the end
												// of this entry.
												while ((count = zipInputStream.read(buffer, 0, BUFFER_SIZE)) != -1)
												{
													bufferedFileOutputStream.write(buffer, 0, count);
												}
												zipInputStream.closeEntry();
											}
											finally
											{
												// Flushed and closed in finally, so the output file
												// is released even when reading the entry fails.
												bufferedFileOutputStream.flush();
												bufferedFileOutputStream.close();
											}
											// Set only after the entry has been fully copied; any
											// exception before this line leaves the flag false.
											unzipResult = true;
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									finally
									{
										if (zipInputStream != null)
										{
											try
											{
												zipInputStream.close();
											}
											catch (Exception e)
											{
												e.printStackTrace();
												// A failure while closing the zip stream also counts
												// as a failed extraction.
												unzipResult = false;
											}
										}
									}

									// разобрать JSON файл
									ExportImportObject importObject = null;

									// Parsing is skipped when extraction failed or the user
									// pressed interrupt, so a cancelled import touches nothing
									// after unpacking.
									if (unzipResult && (jsonFileName != null) && !isCancelled())
									{
										GsonBuilder builder = new GsonBuilder();
										// setVersion(2.0) makes Gson skip fields whose @Since
										// version is above 2.0. exportJson builds its Gson the
										// same way, so files it writes parse with the same set of
										// fields here.
										builder.setVersion(2.0);
										Gson gson = builder.create();
										try (Reader reader = new FileReader(jsonFileName))
										{
											publishProgress(PARSE_JSON);

											importObject = gson.fromJson(reader, ExportImportObject.class);
											// result is the number of imported sessions shown in
											// the toast: 1 once parsed, back to 0 below when
											// nothing is stored.
											result = 1;
										}
										catch (Exception e)
										{
											e.printStackTrace();
											result = 0;
										}
									}

									// очистить папку после использования
									FileTools.clearDir(outputDirectory);

									// сохранить сессию в базе
									if ((result == 1) && (importObject != null) && !isCancelled())
									{
										// The parsed object must contain a session and at least
										// one report; otherwise nothing is written and the result
										// goes back to 0.
										Session session = importObject.getSession();
										List<Report> reports = importObject.getReports();

										if ((session != null) && (reports != null) && (reports.size() > 0))
										{
											publishProgress(STORE_SESSION);

											// The suffix string is appended to the name so the
											// imported copy can be told apart from the session it
											// came from.
											session.setSessionName(session.getSessionName() + " " + getString(R.string.session_import_suffiks));
											// The imported session is marked inactive, so it can
											// never become the session being recorded.
											session.setActive(0);

											ReportsDatabaseHelper databaseHelper = ReportsDatabaseHelper.getInstance(getContext());
											SQLiteDatabase database = databaseHelper.getWritableDatabase();
											long sessionId;
											int reportsSize;
											// Every insert happens inside one transaction.
											// setTransactionSuccessful is reached only when all
											// inserts and the update succeed; if any insertOrThrow
											// throws, endTransaction rolls everything back and the
											// result is 0.
											database.beginTransaction();
											try
											{
												// The session row is inserted first because its new
												// _id must be written into every report before the
												// reports are inserted.
												sessionId = database.insertOrThrow("sessions", null, ReportsContentProvider.getSessionContentValues(session));
												if (sessionId != -1)
												{
													// переприсвоить отчётам id сессии и записать отчёты
													Collections.sort(reports);

													// The sort uses Report's own ordering, so the first
													// and last rows inserted become the session's start
													// and stop report ids.
													reportsSize = reports.size();
													for (int i = 0; i < reportsSize; i++)
													{
														// Moves the report to the new session id, replacing
														// whatever id it had in the exported file.
														reports.get(i).setSessionId(sessionId);

														long row = database.insertOrThrow("reports", null, ReportsContentProvider.getReportContentValues(reports.get(i)));

														// Example: three reports inserted as rows 501, 502
														// and 503 give start id 501 and stop id 503. With a
														// single report, both ids are the same row.
														if (i == 0)
														{
															session.setStartRepId(row);
														}

														if (i == reportsSize - 1)
														{
															session.setStopRepId(row);
														}
													}

													// перезаписать сессию
													database.update("sessions", ReportsContentProvider.getSessionContentValues(session), "_id = " + sessionId, null);

													// Reached only after sessionId != -1; if the insert
													// gave -1, the transaction ends without this call
													// and is rolled back.
													database.setTransactionSuccessful();
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
												result = 0;
											}
											finally
											{
												// endTransaction commits or rolls back depending on
												// whether setTransactionSuccessful was reached. The
												// database is then closed whatever happened.
												database.endTransaction();
												database.close();
											}
										}
										else
										{
											result = 0;
										}
									}
									else
									{
										result = 0;
									}
								}
							}

							// Published even after a failure, so the status line always reaches
							// its last stage before the dialog closes.
							publishProgress(IMPORT_DONE);

							return result;
						}

						// выполняется в UI потоке после завершении работы фона
						@Override
						protected void onPostExecute(Integer result)
						{
							// After the dialog closes, a toast shows either the failure text or
							// "1" followed by the loaded-sessions string. loadSessions then
							// refreshes the controller's list, and the data listener redraws the
							// rows.
							super.onPostExecute(result);
							if (mImportProgressDialog != null)
							{
								mImportProgressDialog.dismiss();
							}
							try
							{
								if (result == 0)
								{
									Toast.makeText(getActivity(), getActivity().getString(R.string.session_not_loaded_or_failure), Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(getActivity(), result + " " + getActivity().getString(R.string.sessions_loaded), Toast.LENGTH_LONG).show();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							// обновить перечень сессий
							mDataController.loadSessions();
						}

						// выполняется в UI потоке после того, как таск был остановлен
						@Override
						protected void onCancelled()
						{
							// AlertDialog and the toast need the activity; the try keeps a missing
							// activity from crashing the callback.
							super.onCancelled();
							try
							{
								Toast.makeText(getActivity(), getActivity().getString(R.string.load_interrupted), Toast.LENGTH_LONG).show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.execute(uri);
				}
			}
		}
	}

	/**
	 * The progress dialog cannot be dismissed by back or outside taps. Only the interrupt button
	 * or the end of the import closes it, and the button merely asks the task to cancel.
	 * mTextViewProgress is kept in a field because onProgressUpdate writes the stage names into
	 * it.
	 */
	public void showImportProgressDialog()
	{
		// создаём диалог с прогрессом для обновления данных
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_progress, null);
		mTextViewProgress = dialogView.findViewById(R.id.activity_main_progress_dialog_textView);
		builder.setView(dialogView);
		// разукрасить прогрессбар в соответствии с стилем
		ProgressBar progressBar = dialogView.findViewById(R.id.activity_main_progressBar);
		progressBar.getIndeterminateDrawable().mutate().setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent),
			PorterDuff.Mode.SRC_IN);

		builder.setCancelable(false);
		builder.setNegativeButton(R.string.dialog_inerrupt, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				if (mSessionImportTask != null)
				{
					mSessionImportTask.cancel(false);
				}
			}
		});
		mImportProgressDialog = builder.create();
		mImportProgressDialog.show();
	}

	/**
	 * Each of the five buttons opens its follow-up dialog and then dismisses this chooser. The
	 * dialog is created before the listeners are attached, because each listener captures it.
	 */
	private void chooseActionDialog(final Session session)
	{
		// инициализация диалога для выбора действия
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_session_choose_action, null);
		builder.setView(dialogView);
		Button editButton = dialogView.findViewById(R.id.dialog_session_choose_button_edit);
		Button exportButtonSession = dialogView.findViewById(R.id.dialog_session_choose_button_export);
		Button exportButtonKml = dialogView.findViewById(R.id.dialog_session_choose_button_kml_export);
		Button exportButtonJson = dialogView.findViewById(R.id.dialog_session_choose_button_json_export);
		Button exportButtonUnique = dialogView.findViewById(R.id.dialog_session_choose_button_unique_export);

		builder.setTitle(R.string.session_dialog_choose_action);

		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		final AlertDialog dialog = builder.create();

		editButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				renameSessionDialog(session);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}
		});

		exportButtonSession.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				csvExportSessionDialog(session);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}
		});

		exportButtonUnique.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				exportUniqueCellsDialog(session);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}
		});

		exportButtonJson.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				jsonExportSessionDialog(session);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}
		});

		exportButtonKml.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				kmlExportSessionDialog(session);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}
		});

		dialog.show();
	}

	// диалог выгрузки уникальных БС сессии в CSV файл
	private void exportUniqueCellsDialog(final Session session)
	{
		// Flow: build the progress dialog, show it, relabel its buttons, then start an AsyncTask
		// that queries the unique-cell URI for the active SIM, writes a CSV file, zips it and
		// deletes the CSV. The e-mail button becomes usable only after the task has finished.
		if (session != null)
		{
			mExportTask = null;
			// Marks the export as running, so the negative button cancels the task until
			// onPostExecute stores a result.
			mRowsFetched = -1;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// The mail subject uses the SIM chosen in the settings now, not a SIM recorded with
			// the session. The times come from the session's start and stop stamps.
			mExportMailMessage = session.getSessionName() + ", SIM" + mSettings.getActiveSim() + ", " + sdf.format(new Date(session.getStartTime())) + " - " + sdf.format(new Date(session.getStopTime()));

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_progress, null);
			builder.setView(dialogView);

			final TextView progress = dialogView.findViewById(R.id.activity_main_progress_dialog_textView);
			final ProgressBar progressBar = dialogView.findViewById(R.id.activity_main_progressBar);

			builder.setTitle(R.string.session_export_dialog);

			// The button is created with the OK label and renamed to Cancel once the dialog is
			// shown, then back to OK in onPostExecute. The handler cancels only while mRowsFetched
			// is still -1.
			builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// если нажата OK до завершения
					if ((mExportTask != null) && (mRowsFetched < 0))
					{
						mExportTask.cancel(false);
					}
				}
			});

			// Builds a FileProvider URI for mZipFile and sends it with ACTION_SEND. Read and write
			// permission is granted to every package that can resolve the chooser, so the chosen
			// mail app can open the attachment. If the URI cannot be built, the mail is sent
			// without an attachment.
			builder.setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					Uri sessionFileUri = null;
					try
					{
						sessionFileUri = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", mZipFile);
					}
					catch (IllegalArgumentException e)
					{
						Log.e("File Selector",
							"The selected file can't be shared: " + mZipFile.toString());
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("vnd.android.cursor.item/email");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (sessionFileUri != null)
					{
						intent.putExtra(Intent.EXTRA_STREAM, sessionFileUri);
					}
					intent.putExtra(Intent.EXTRA_SUBJECT, mExportMailMessage);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, mExportMailMessage);
					Intent chooser = Intent.createChooser(intent, getActivity().getString(R.string.mail_chooser));

					List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList)
					{
						String packageName = resolveInfo.activityInfo.packageName;
						getActivity().grantUriPermission(packageName, sessionFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}

					try
					{
						startActivity(chooser);
					}
					catch (android.content.ActivityNotFoundException ex)
					{
						Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
					}
				}
			});

			// Not cancelable, so the dialog closes only through its buttons, and the negative
			// button's cancel logic always runs.
			builder.setCancelable(false);

			mUniqueDialog = builder.create();
			mUniqueDialog.show();

			// The buttons are fetched after show(), because AlertDialog creates them only when the
			// dialog is shown.
			final Button buttonNegative = mUniqueDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			buttonNegative.setText(R.string.dialog_cancel);
			buttonNegative.invalidate();
			final Button buttonNeutral = mUniqueDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			buttonNeutral.setEnabled(false);
			buttonNeutral.invalidate();

			// rowCount starts at -1, meaning "no data written". It is set to the cursor count once
			// a query succeeds and reset to -1 by any exception, and doInBackground returns it.
			mExportTask = new AsyncTask<Session, String, Integer>()
			{
				int rowCount = -1;
				boolean isQueryResult = false;
				boolean isZipResult = false;

				@Override
				protected Integer doInBackground(Session... sessions)
				{
					Session session = sessions[0];
					if (session != null)
					{
						Cursor cursor = null;
						StringBuilder rowBuilder = new StringBuilder();
						OutputStream fileOutputStream;
						OutputStreamWriter myOutWriter = null;

						SimpleDateFormat sdf;
						// The session id is written straight into the selection. The column is
						// qualified with "R.".
						String selection = "R.sessionid = " + session.getId();
						String csvFileName;
						String zipFileName;

						// The file name is the session name with spaces turned into underscores,
						// then "_SIM", the SIM number and the start time. For "Test run" on SIM 1
						// this gives "Test_run_SIM1_<start>_unique.csv" and
						// "Test_run_SIM1_<start>_unique_CSV.zip".
						sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
						zipFileName = session.getSessionName().replace(' ', '_');
						zipFileName += "_SIM" + mSettings.getActiveSim();
						zipFileName += "_" + sdf.format(new Date(session.getStartTime()));

						csvFileName = zipFileName + "_unique.csv";
						zipFileName += "_unique_CSV.zip";
						// If FileTools cannot open the output stream, nothing is queried or
						// written and the task returns -1.
						if ((fileOutputStream = FileTools.getOutputStream(getActivity(), csvFileName, "csv")) != null)
						{
							try
							{
								try
								{
									publishProgress(getString(R.string.dialog_export_query_db));

									myOutWriter = new OutputStreamWriter(fileOutputStream);

									// получить перечень столбцов
									String[] columnsNames;
									// получить строку - разделитель для CSV
									String csvDelimiter = mSettings.getCsvDelimiter();

									// The URI depends on the SIM chosen in the settings; any value
									// other than ACTIVE_SIM1 reads the SIM2 view.
									if (mSettings.getActiveSim() == Settings.ACTIVE_SIM1)
									{
										cursor = getActivity().getContentResolver().query(ReportsProFields.EXPORT_UNIQUE_SIM1_CONTENT_URI,
											null, selection, null, null);
									}
									else
									{
										cursor = getActivity().getContentResolver().query(ReportsProFields.EXPORT_UNIQUE_SIM2_CONTENT_URI,
											null, selection, null, null);
									}
									if (cursor != null)
									{
										// A cursor with zero rows leaves rowCount at 0, and the
										// check further down uses >= 0, so an empty export is
										// still zipped and reported as 0 rows.
										if ((rowCount = cursor.getCount()) > 0)
										{
											// если есть хотя бы одна строка для обработки, перейти к первой
											if (cursor.moveToFirst())
											{
												// вывод заголовка
												publishProgress(getString(R.string.dialog_export_fetch) + "  0%");
												columnsNames = cursor.getColumnNames();
												for (final String column : columnsNames)
												{
													// Every header name and every field is followed by
													// the delimiter, so each line ends with a trailing
													// delimiter.
													rowBuilder.append(column).append(csvDelimiter);
												}
												myOutWriter.append(rowBuilder.toString());
												int colNumber;
												SimpleDateFormat sdfShort = new SimpleDateFormat("yyyyMMddHHmmss");
												int i = 0;
												do
												{
													// заполнение и вывод строки
													rowBuilder.setLength(0);
													// Columns are formatted by name: sys_time becomes a
													// yyyyMMddHHmmss timestamp, tech goes through
													// CellTools.getTech, and every other column is
													// written as its string value. A null string value
													// is appended as the text "null".
													for (final String column : cursor.getColumnNames())
													{
														if ((colNumber = cursor.getColumnIndex(column)) >= 0)
														{
															if (column.equalsIgnoreCase("sys_time"))
															{
																rowBuilder.append(sdfShort.format(new Date(cursor.getLong(colNumber)))).append(csvDelimiter);
															}
															else if (column.equalsIgnoreCase("tech"))
															{
																rowBuilder.append(CellTools.getTech(cursor.getInt(colNumber))).append(csvDelimiter);
															}
															else
															{
																rowBuilder.append(cursor.getString(colNumber)).append(csvDelimiter);
															}
														}
													}

													// Rows are written with a leading newline, so the
													// file has no newline after the last row.
													myOutWriter.append("\n").append(rowBuilder.toString());

													i++;
													// Progress is published whenever 1000*i/rowCount is
													// a multiple of 10, which is about once per percent.
													// Example: with rowCount 200, i = 2 gives 10, and
													// "1%" is shown.
													if (1000 * i / rowCount % 10 == 0)
													{
														publishProgress(getString(R.string.dialog_export_fetch) + "  " + 100 * i / rowCount + "%");
													}
												}
												while (cursor.moveToNext() && !isCancelled());
												// The do/while stops at the end of the cursor or
												// when the user cancels; a cancelled run still keeps
												// rowCount, but the zip step below is skipped.
												isQueryResult = true;
											}
										}
									}
								}
								catch (Exception e)
								{
									Log.e(TAG, "Exception encountered while exportSession: " + e);
									// Any exception during the query or while writing sets the
									// result to -1, so no archive is made and onPostExecute leaves
									// the dialog as it was.
									rowCount = -1;
								}
								finally
								{
									if (cursor != null)
									{
										cursor.close();
									}
								}
							}
							finally
							{
								// Closing the writer also closes the file stream it wraps. The
								// writer is null only if the query stage failed before it was
								// created.
								if (myOutWriter != null)
								{
									try
									{
										myOutWriter.close();
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
						}

						// если данные успешно выгружены
						if (!isCancelled() && (rowCount >= 0))
						{
							// Runs only when the task was not cancelled and the query did not
							// fail.
							publishProgress(getString(R.string.dialog_export_archiving));

							// упаковать выгруженное в ZIP
							try
							{
								// mZipFile is assigned before zipping, so the e-mail button refers
								// to the new archive name even if zipFile itself reports failure.
								mZipFile = FileTools.fileFromName(getActivity(), zipFileName, "csv");

								isZipResult = FileTools.zipFile(getActivity(), csvFileName, zipFileName, "csv");
								// удалить исходный файл
								FileTools.fileFromName(getActivity(), csvFileName, "csv").delete();

								// вывод сообщения о завершении выгрузки
								String path = mZipFile.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "");
								// The path in the message has the external-storage root removed,
								// so the user sees a path relative to shared storage.
								publishProgress(rowCount + getString(R.string.dialog_export_rows_exported) + path);
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}
					}
					return rowCount;
				}

				// Runs on the UI thread после публикации отдельного значения
				@Override
				protected void onProgressUpdate(String... values)
				{
					super.onProgressUpdate(values);

					// The text view is captured from this dialog's layout; the mUniqueDialog check
					// skips updates once the field no longer holds a dialog.
					if (mUniqueDialog != null)
					{
						if (progress != null)
						{
							progress.setText(values[0]);
						}
					}
				}

				// выполняется в UI потоке после завершении работы фона
				@Override
				protected void onPostExecute(Integer result)
				{
					super.onPostExecute(result);
					if ((mUniqueDialog != null) && (progress != null))
					{
						// For any non-negative result, including 0 rows, the dialog switches to
						// its finished state and the e-mail button is enabled. On failure nothing
						// changes, and the Cancel label stays.
						if (result >= 0)
						{
							mRowsFetched = result;

							// убираем прогрессбар
							progressBar.setVisibility(View.INVISIBLE);

							// переименовываем кнопку
							buttonNegative.setText(R.string.dialog_ok);

							// разрешаем кнопку email
							buttonNeutral.setEnabled(true);

							// выравниваем текст строки сообщения посередине
							ViewGroup.LayoutParams layoutParams = progress.getLayoutParams();
							// The cast assumes that the dialog_progress layout puts the text view
							// inside a RelativeLayout. Removing RIGHT_OF and adding
							// CENTER_HORIZONTAL moves the text from beside the hidden bar to the
							// centre.
							RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams)layoutParams;
							relLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
							relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							progress.setLayoutParams(relLayoutParams);
							progress.setGravity(Gravity.CENTER);
							progress.invalidate();
						}
					}
				}

				// выполняется в UI потоке после того, как таск был остановлен
				@Override
				protected void onCancelled()
				{
					super.onCancelled();
					try
					{
						Toast.makeText(getActivity(), getActivity().getString(R.string.export_interrupted), Toast.LENGTH_LONG).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.execute(session);
		}
	}

	/**
	 * Shows the current name in an edit field. Save passes the trimmed text to the controller
	 * after entering the busy state; the listener leaves that state when the rename notification
	 * arrives.
	 */
	private void renameSessionDialog(final Session session)
	{
		// инициализация диалога
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_session_name, null);
		builder.setView(dialogView);
		final EditText name = dialogView.findViewById(R.id.dialog_sessions_editText_name);

		name.setText(session.getSessionName());

		builder.setTitle(R.string.session_name_dialog);

		builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				String newName = name.getText().toString();
				// getText().toString() does not return null, so this check always passes; an empty
				// field is sent as an empty name.
				if (newName != null)
				{
					if (mDataController != null)
					{
						// запустить диалог с прогрессбаром обновления
						mProgressBar.setVisibility(View.VISIBLE);
						if (mLockAccessListener != null)
						{
							mLockAccessListener.lockAccess(true, true);
						}

						mDataController.renameSession(session, newName.trim());
					}
				}
			}
		})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			}).show();
	}

	// диалог выгрузки сессии в CSV файл
	private void csvExportSessionDialog(final Session session)
	{
		// Same dialog, button and sharing behaviour as the unique-cell export. The task differs:
		// it reads the short export view ordered by _id, adds two throughput columns, decodes many
		// coded columns through CellTools, and zips only when at least one row was written.
		if (session != null)
		{
			mExportTask = null;
			// Marks the export as running, so the negative button cancels the task until
			// onPostExecute stores a result.
			mRowsFetched = -1;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			mExportMailMessage = session.getSessionName() + ", SIM" + mSettings.getActiveSim() + ", " + sdf.format(new Date(session.getStartTime())) + " - " + sdf.format(new Date(session.getStopTime()));

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_progress, null);
			builder.setView(dialogView);

			final TextView progress = dialogView.findViewById(R.id.activity_main_progress_dialog_textView);
			final ProgressBar progressBar = dialogView.findViewById(R.id.activity_main_progressBar);

			builder.setTitle(R.string.session_export_dialog);

			builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// если нажата OK до завершения
					if ((mExportTask != null) && (mRowsFetched < 0))
					{
						mExportTask.cancel(false);
					}
				}
			});

			builder.setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					Uri sessionFileUri = null;
					try
					{
						sessionFileUri = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", mZipFile);
					}
					catch (IllegalArgumentException e)
					{
						Log.e("File Selector",
							"The selected file can't be shared: " + mZipFile.toString());
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("vnd.android.cursor.item/email");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (sessionFileUri != null)
					{
						intent.putExtra(Intent.EXTRA_STREAM, sessionFileUri);
					}
					intent.putExtra(Intent.EXTRA_SUBJECT, mExportMailMessage);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, mExportMailMessage);
					Intent chooser = Intent.createChooser(intent, getActivity().getString(R.string.mail_chooser));

					List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList)
					{
						String packageName = resolveInfo.activityInfo.packageName;
						getActivity().grantUriPermission(packageName, sessionFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}

					try
					{
						startActivity(chooser);
					}
					catch (android.content.ActivityNotFoundException ex)
					{
						Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
					}
				}
			});

			builder.setCancelable(false);

			// The dialog is kept in a field so onPause can dismiss it and the task callbacks can
			// check that it still exists.
			mCsvDialog = builder.create();
			mCsvDialog.show();

			final Button buttonNegative = mCsvDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			buttonNegative.setText(R.string.dialog_cancel);
			buttonNegative.invalidate();
			final Button buttonNeutral = mCsvDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			buttonNeutral.setEnabled(false);
			buttonNeutral.invalidate();

			// Unlike the unique-cell task, a cursor with no rows leaves rowCount at -1 here. The
			// zip step needs rowCount > 0, so an empty session never produces an archive.
			mExportTask = new AsyncTask<Session, String, Integer>()
			{
				int rowCount = -1;
				boolean isQueryResult = false;
				boolean isZipResult = false;

				@Override
				protected Integer doInBackground(Session... sessions)
				{
					Session session = sessions[0];
					if (session != null)
					{
						Cursor cursor = null;
						StringBuilder rowBuilder = new StringBuilder();
						OutputStream fileOutputStream;
						OutputStreamWriter myOutWriter = null;

						SimpleDateFormat sdf;
						String selection = "R.sessionid = " + session.getId();
						Uri uri;
						String csvFileName;
						String zipFileName;

						sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
						zipFileName = session.getSessionName().replace(' ', '_');
						zipFileName += "_SIM" + mSettings.getActiveSim();
						zipFileName += "_" + sdf.format(new Date(session.getStartTime()));

						// For "Test run" on SIM 1 the files are "Test_run_SIM1_<start>.csv" and
						// "Test_run_SIM1_<start>_CSV.zip".
						csvFileName = zipFileName + ".csv";
						zipFileName += "_CSV.zip";
						if ((fileOutputStream = FileTools.getOutputStream(getActivity(), csvFileName, "csv")) != null)
						{
							try
							{
								try
								{
									publishProgress(getString(R.string.dialog_export_query_db));

									myOutWriter = new OutputStreamWriter(fileOutputStream);

									// получить перечень столбцов
									String[] columnsNames;
									// получить строку - разделитель для CSV
									String csvDelimiter = mSettings.getCsvDelimiter();

									// получить CSV
									// для SIM1
									uri = ReportsProFields.EXPORT_SHORT_SIM1_CONTENT_URI;
									if (mSettings.getActiveSim() != Settings.ACTIVE_SIM1)  // для SIM2
									{
										uri = ReportsProFields.EXPORT_SHORT_SIM2_CONTENT_URI;
									}

									// The "_id ASC" order matters: the throughput columns are
									// computed from each row and the row before it, so rows must
									// come in id order.
									cursor = getActivity().getContentResolver().query(uri,
										null, selection, null, "_id ASC");

									if ((cursor != null) && (cursor.getCount() > 0))
									{
										// The count is read only when it is positive; the total is
										// also the divisor of the progress formula below.
										rowCount = cursor.getCount();
										// если есть хотя бы одна строка для обработки, перейти к первой
										if (cursor.moveToFirst())
										{
											// вывод заголовка
											publishProgress(getString(R.string.dialog_export_fetch) + "  0%");
											columnsNames = cursor.getColumnNames();
											for (final String column : columnsNames)
											{
												rowBuilder.append(column).append(csvDelimiter);
											}
											// The two throughput headers come last. thp_tx has no
											// trailing delimiter, matching the data rows, which
											// end with thpTx.
											rowBuilder.append("thp_rx").append(csvDelimiter).append("thp_tx");
											myOutWriter.append(rowBuilder.toString());
											// Previous and current counter and time values carry
											// over from one row to the next; each row shifts
											// current into previous before reading its own value.
											long dataRxPrev = 0, dataTxPrev = 0, dataRxCur = 0, dataTxCur = 0;
											long sysTimePrev = 0, sysTimeCur = 0;
											int colNumber;
											SimpleDateFormat sdfShort = new SimpleDateFormat("yyyyMMddHHmmss");
											int i = 0;
											int eciGci = 0;
											long thpRx = 0;
											long thpTx = 0;
											do
											{
												// заполнение и вывод строки
												rowBuilder.setLength(0);
												for (final String column : cursor.getColumnNames())
												{
													if ((colNumber = cursor.getColumnIndex(column)) >= 0)
													{
														// The counter is written as a long and shifted into
														// the previous/current pair used by the throughput
														// step after the column loop.
														if (column.equalsIgnoreCase("data_rx"))
														{
															rowBuilder.append(cursor.getLong(colNumber)).append(csvDelimiter);
															dataRxPrev = dataRxCur;
															dataRxCur = cursor.getLong(colNumber);
														}
														else if (column.equalsIgnoreCase("data_tx"))
														{
															rowBuilder.append(cursor.getLong(colNumber)).append(csvDelimiter);
															dataTxPrev = dataTxCur;
															dataTxCur = cursor.getLong(colNumber);
														}
														else if (column.equalsIgnoreCase("sim_state"))
														{
															// Coded state columns are written as the text
															// CellTools returns for the stored integer, not as
															// the raw number.
															rowBuilder.append(CellTools.getSimState(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("service_state"))
														{
															rowBuilder.append(CellTools.getServiceState(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("nr_state"))
														{
															rowBuilder.append(CellTools.getNrState(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("sys_time"))
														{
															// The raw millisecond value is kept for the
															// throughput division; only the CSV field gets the
															// formatted timestamp.
															rowBuilder.append(sdfShort.format(new Date(cursor.getLong(colNumber)))).append(csvDelimiter);
															sysTimePrev = sysTimeCur;
															sysTimeCur = cursor.getLong(colNumber);
														}
														else if (column.equalsIgnoreCase("call_state"))
														{
															rowBuilder.append(CellTools.getCallState(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("data_act"))
														{
															rowBuilder.append(CellTools.getDataActivity(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("data_state"))
														{
															rowBuilder.append(CellTools.getDataState(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("tech"))
														{
															rowBuilder.append(CellTools.getTech(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("net_type"))
														{
															rowBuilder.append(CellTools.getNetworkTypeName(cursor.getInt(colNumber))).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("long_cid")
															&& (cursor.getInt(cursor.getColumnIndex("node_id_nid")) != Integer.MAX_VALUE)
															&& (cursor.getInt(cursor.getColumnIndex("cid_bid")) != Integer.MAX_VALUE))
														{
															// множитель номера узла зависит от технологии
															eciGci = 0;
															// The value is computed only when neither
															// node_id_nid nor cid_bid equals Integer.MAX_VALUE;
															// otherwise long_cid falls through to the plain
															// string branch. The multiplier is 65536 for tech 2
															// and 256 for tech 3, and 0 for any other tech,
															// which leaves just cid_bid.
															switch (cursor.getInt(cursor.getColumnIndex("tech")))
															{
																case 2:    // WCDMA
																	eciGci = 65536;
																	break;
																case 3:    // LTE
																	eciGci = 256;
																	break;
																default:
																	break;
															}
															// Example: node 100 and cid 5 give 100*256+5 = 25605
															// for tech 3 and 100*65536+5 = 6553605 for tech 2.
															eciGci = cursor.getInt(cursor.getColumnIndex("node_id_nid")) * eciGci + cursor.getInt(cursor.getColumnIndex("cid_bid"));

															rowBuilder.append(eciGci).append(csvDelimiter);
														}
														else if (column.equalsIgnoreCase("lat") ||
															column.equalsIgnoreCase("long") ||
															column.equalsIgnoreCase("cell_lat") ||
															column.equalsIgnoreCase("cell_long"))
														{
															// The coordinate is first read as a string so that a
															// null or empty value can be written as an empty
															// field; otherwise it is written as a double.
															String compString = cursor.getString(colNumber);
															if ((compString != null) && (compString.length() > 0))
															{
																rowBuilder.append(cursor.getDouble(colNumber)).append(csvDelimiter);
															}
															else
															{
																rowBuilder.append("").append(csvDelimiter);
															}
														}
														else
														{
															// Every column not named above is written as its
															// string value.
															rowBuilder.append(cursor.getString(colNumber)).append(csvDelimiter);
														}
													}
												}

												// Throughput is computed from the second row on, and
												// only when time has moved forward; otherwise both
												// values are 0. A previous counter of 0, or a
												// counter that did not grow, also gives 0 for that
												// direction.
												if ((i > 0) && (sysTimeCur > sysTimePrev))
												{
													thpRx = 0;
													if (dataRxPrev > 0)
													{
														if ((dataRxCur - dataRxPrev) > 0)
														{
															// The counter difference is multiplied by 8 and
															// divided by the time difference in milliseconds.
															// Example: 10000 to 15000 over 1000 ms gives
															// 5000*8/1000 = 40. The KML export labels the same
															// formula kBit/s.
															thpRx = (dataRxCur - dataRxPrev) * 8 / (sysTimeCur - sysTimePrev);
														}
													}

													thpTx = 0;
													if (dataTxPrev > 0)
													{
														if ((dataTxCur - dataTxPrev) > 0)
														{
															thpTx = (dataTxCur - dataTxPrev) * 8 / (sysTimeCur - sysTimePrev);
														}
													}
												}
												else
												{
													thpRx = 0;
													thpTx = 0;
												}

												// thp_tx closes the line without a delimiter,
												// matching the header built earlier.
												rowBuilder.append(thpRx).append(csvDelimiter).append(thpTx);
												myOutWriter.append("\n").append(rowBuilder.toString());

												i++;
												// Same progress throttling as the unique-cell
												// export, roughly one update per percent.
												if (1000 * i / rowCount % 10 == 0)
												{
													publishProgress(getString(R.string.dialog_export_fetch) + "  " + 100 * i / rowCount + "%");
												}
											}
											while (cursor.moveToNext() && !isCancelled());
											isQueryResult = true;
										}
									}
								}
								catch (Exception e)
								{
									Log.e(TAG, "Exception encountered while exportSession: " + e);
									// On failure the result drops to -1; onPostExecute then shows
									// the no-data text.
									rowCount = -1;
								}
								finally
								{
									if (cursor != null)
									{
										cursor.close();
									}
								}
							}
							finally
							{
								if (myOutWriter != null)
								{
									try
									{
										myOutWriter.close();
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
						}

						// если данные успешно выгружены
						if (!isCancelled() && (rowCount > 0))
						{
							// Reached only when the task was not cancelled and at least one row
							// was written.
							publishProgress(getString(R.string.dialog_export_archiving));

							// упаковать выгруженное в ZIP
							try
							{
								mZipFile = FileTools.fileFromName(getActivity(), zipFileName, "csv");

								isZipResult = FileTools.zipFile(getActivity(), csvFileName, zipFileName, "csv");
								// удалить исходный файл
								FileTools.fileFromName(getActivity(), csvFileName, "csv").delete();

								// вывод сообщения о завершении выгрузки
								String path = mZipFile.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "");
								publishProgress(rowCount + getString(R.string.dialog_export_rows_exported) + path);
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}
					}
					return rowCount;
				}

				// Runs on the UI thread после публикации отдельного значения
				@Override
				protected void onProgressUpdate(String... values)
				{
					super.onProgressUpdate(values);

					if (mCsvDialog != null)
					{
						if (progress != null)
						{
							progress.setText(values[0]);
						}
					}
				}

				// выполняется в UI потоке после завершении работы фона
				@Override
				protected void onPostExecute(Integer result)
				{
					super.onPostExecute(result);
					if ((mCsvDialog != null) && (progress != null))
					{
						// Unlike the unique-cell task, every result puts the dialog in its
						// finished state. Only a positive row count enables e-mail; 0 or -1
						// replaces the progress text with the no-data message.
						if (result > 0)
						{
							// разрешаем кнопку email
							buttonNeutral.setEnabled(true);
						}
						else
						{
							progress.setText(R.string.dialog_export_no_data);
						}

						// Stored for every result, so after this point the OK button closes the
						// dialog without cancelling.
						mRowsFetched = result;

						// убираем прогрессбар
						progressBar.setVisibility(View.INVISIBLE);

						// переименовываем кнопку
						buttonNegative.setText(R.string.dialog_ok);

						// выравниваем текст строки сообщения посередине
						ViewGroup.LayoutParams layoutParams = progress.getLayoutParams();
						RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams)layoutParams;
						relLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
						relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						progress.setLayoutParams(relLayoutParams);
						progress.setGravity(Gravity.CENTER);
						progress.invalidate();
					}
				}

				// выполняется в UI потоке после того, как таск был остановлен
				@Override
				protected void onCancelled()
				{
					super.onCancelled();
					try
					{
						Toast.makeText(getActivity(), getActivity().getString(R.string.export_interrupted), Toast.LENGTH_LONG).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.execute(session);
		}
	}

	// диалог выгрузки сессии с отчётами в JSON файл
	private void jsonExportSessionDialog(final Session session)
	{
		// Only sets up the dialog and requests data here. The flag below makes the data listener
		// call exportJson once the controller reports that all reports of the session are loaded.
		// The mail text has no SIM part, because JSON carries the whole session.
		if (session != null)
		{
			mExportTask = null;
			// Marks the export as running, so the negative button cancels the task until
			// onPostExecute stores a result.
			mRowsFetched = -1;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			mExportMailMessage = session.getSessionName() + ", " + sdf.format(new Date(session.getStartTime())) + " - " + sdf.format(new Date(session.getStopTime()));

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_progress, null);
			builder.setView(dialogView);

			mJsonProgress = dialogView.findViewById(R.id.activity_main_progress_dialog_textView);
			mJsonProgressBar = dialogView.findViewById(R.id.activity_main_progressBar);

			builder.setTitle(R.string.session_export_dialog);

			builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// отмена во время загрузки отчётов: не экспортировать после загрузки
					isAllReportsForJsonRequested = false;
					// если нажата OK до завершения
					if ((mExportTask != null) && (mRowsFetched < 0))
					{
						mExportTask.cancel(false);
					}
				}
			});

			builder.setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					Uri sessionFileUri = null;
					try
					{
						sessionFileUri = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", mZipFile);
					}
					catch (IllegalArgumentException e)
					{
						Log.e("File Selector",
							"The selected file can't be shared: " + mZipFile.toString());
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("vnd.android.cursor.item/email");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (sessionFileUri != null)
					{
						intent.putExtra(Intent.EXTRA_STREAM, sessionFileUri);
					}
					intent.putExtra(Intent.EXTRA_SUBJECT, mExportMailMessage);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, mExportMailMessage);
					Intent chooser = Intent.createChooser(intent, getActivity().getString(R.string.mail_chooser));

					List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList)
					{
						String packageName = resolveInfo.activityInfo.packageName;
						getActivity().grantUriPermission(packageName, sessionFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}

					try
					{
						startActivity(chooser);
					}
					catch (android.content.ActivityNotFoundException ex)
					{
						Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
					}
				}
			});

			builder.setCancelable(false);

			mJsonDialog = builder.create();
			mJsonDialog.show();

			mJsonButtonNegative = mJsonDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			mJsonButtonNegative.setText(R.string.dialog_cancel);
			mJsonButtonNegative.invalidate();
			mJsonButtonNeutral = mJsonDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			mJsonButtonNeutral.setEnabled(false);
			mJsonButtonNeutral.invalidate();

			// запрос на последующий экспорт в JSON формат
			isAllReportsForJsonRequested = true;

			// If there is no controller, no request is sent and the dialog stays in its waiting
			// state until the user presses Cancel.
			if (mDataController != null)
			{
				// The status line is set by hand because no task exists yet to publish progress
				// while the reports load.
				mJsonProgress.setText(getString(R.string.dialog_export_query_db));

				// запрос всех отчётов и последующий экспорт
				mDataController.loadWholeSessionWithData(session.getId());
			}
		}
	}

	// экспорт полученных отчётов в JSON формат
	private void exportJson(Session session)
	{
		// Serialises the session and the controller's full report list into one JSON file with
		// Gson, zips it and deletes the plain file. rowCount becomes 1 for the one exported
		// session, and stays -1 when there are no reports or writing fails.
		mExportTask = new AsyncTask<Session, String, Integer>()
		{
			int rowCount = -1;
			boolean isQueryResult = false;
			boolean isZipResult = false;

			@Override
			protected Integer doInBackground(Session... sessions)
			{
				Session session = sessions[0];
				if (session != null)
				{
					OutputStream fileOutputStream;

					OutputStreamWriter myOutWriter = null;
					BufferedWriter bufferedWriter = null;

					SimpleDateFormat sdf;
					String reportsFileName;
					String zipFileName;

					sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
					zipFileName = session.getSessionName().replace(' ', '_');
					// The name has no SIM part. For "Test run" the files are
					// "Test_run_<start>.json" and "Test_run_<start>_JSON.zip".
					zipFileName += "_" + sdf.format(new Date(session.getStartTime()));

					reportsFileName = zipFileName + ".json";
					zipFileName += "_JSON.zip";
					if ((fileOutputStream = FileTools.getOutputStream(getActivity(), reportsFileName, "json")) != null)
					{
						try
						{
							myOutWriter = new OutputStreamWriter(fileOutputStream);
							// A 16 KB buffer sits between Gson and the stream, so the serialiser's
							// many small writes are grouped.
							bufferedWriter = new BufferedWriter(myOutWriter, 16 * 1024);

							// Reads the report list that the controller loaded for the export
							// request; the dialog asked for it before this task started.
							List<Report> reports = mDataController.getSafeAllSessionReports();
							if ((reports != null) && (reports.size() > 0))
							{
								publishProgress(getString(R.string.dialog_json_export_fetch));

								// The same ExportImportObject type is read back by the import
								// task, so the archive made here can be re-imported.
								ExportImportObject exportImportObject = new ExportImportObject(session, reports);

								GsonBuilder builder = new GsonBuilder();
								// Version 2.0 matches the import's Gson setup, so both sides
								// include the same set of versioned fields.
								builder.setVersion(2.0);
								Gson gson = builder.create();
								gson.toJson(exportImportObject, bufferedWriter);
								rowCount = 1;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// The buffer is flushed before closing, so everything Gson wrote
							// reaches the file before the zip step reads it.
							if (bufferedWriter != null)
							{
								try
								{
									bufferedWriter.flush();
									bufferedWriter.close();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							if (myOutWriter != null)
							{
								try
								{
									myOutWriter.close();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}
					}

					// если данные успешно выгружены
					if (!isCancelled() && (rowCount > 0))
					{
						// Reached only when the task was not cancelled and the session was
						// written.
						publishProgress(getString(R.string.dialog_export_archiving));

						// упаковать выгруженное в ZIP
						try
						{
							mZipFile = FileTools.fileFromName(getActivity(), zipFileName, "json");

							isZipResult = FileTools.zipFile(getActivity(), reportsFileName, zipFileName, "json");
							// удалить исходный файл
							FileTools.fileFromName(getActivity(), reportsFileName, "json").delete();

							// вывод сообщения о завершении выгрузки
							String path = mZipFile.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "");
							// With rowCount 1 the message reads "1", the sessions-exported string
							// and the archive's path.
							publishProgress(rowCount + " " + getString(R.string.dialog_export_sessions_exported) + path);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}

				return rowCount;
			}

			@Override
			protected void onProgressUpdate(String... values)
			{
				super.onProgressUpdate(values);

				if (mJsonDialog != null)
				{
					if (mJsonProgress != null)
					{
						mJsonProgress.setText(values[0]);
					}
				}
			}

			// выполняется в UI потоке после завершении работы фона
			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result);
				// Every completed run puts the dialog in its finished state. Success enables
				// e-mail; failure shows the no-data text; the Cancel button becomes OK in both
				// cases.
				if ((mJsonDialog != null) && (mJsonProgress != null))
				{
					mRowsFetched = result;

					// убираем прогрессбар
					mJsonProgressBar.setVisibility(View.INVISIBLE);

					// выравниваем текст строки сообщения посередине
					ViewGroup.LayoutParams layoutParams = mJsonProgress.getLayoutParams();
					RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams)layoutParams;
					relLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
					relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mJsonProgress.setLayoutParams(relLayoutParams);
					mJsonProgress.setGravity(Gravity.CENTER);
					mJsonProgress.invalidate();

					if (result > 0)
					{
						// разрешаем кнопку email
						mJsonButtonNeutral.setEnabled(true);
					}
					else
					{
						mJsonProgress.setText(R.string.dialog_export_no_data);
					}

					// переименовываем кнопку
					mJsonButtonNegative.setText(R.string.dialog_ok);
				}
			}

			// выполняется в UI потоке после того, как таск был остановлен
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
				try
				{
					Toast.makeText(getActivity(), getActivity().getString(R.string.export_interrupted), Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.execute(session);
	}

	// диалог выгрузки сессии в KML файл
	private void kmlExportSessionDialog(final Session session)
	{
		// Same two-step pattern as the JSON export: the dialog sets isAllReportsForKmlRequested
		// and requests every report of the session, and the data listener calls exportKml when
		// they have loaded.
		if (session != null)
		{
			mExportTask = null;
			mRowsFetched = -1;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// The mail text is first built from session times; exportKml then fills
			// mKmlMailMessage with the document name built from report times.
			mExportMailMessage = session.getSessionName() + ", SIM" + mSettings.getActiveSim() + ", " + sdf.format(new Date(session.getStartTime())) + " - " + sdf.format(new Date(session.getStopTime()));

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_progress, null);
			builder.setView(dialogView);

			mKmlProgress = dialogView.findViewById(R.id.activity_main_progress_dialog_textView);
			mKmlProgressBar = dialogView.findViewById(R.id.activity_main_progressBar);

			builder.setTitle(R.string.session_export_dialog);

			builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// отмена во время загрузки отчётов: не экспортировать после загрузки
					isAllReportsForKmlRequested = false;
					// если нажата OK до завершения
					if ((mExportTask != null) && (mRowsFetched < 0))
					{
						mExportTask.cancel(false);
					}
				}
			});

			builder.setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					Uri sessionFileUri = null;
					try
					{
						sessionFileUri = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", mZipFile);
					}
					catch (IllegalArgumentException e)
					{
						Log.e("File Selector",
							"The selected file can't be shared: " + mZipFile.toString());
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("vnd.android.cursor.item/email");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (sessionFileUri != null)
					{
						intent.putExtra(Intent.EXTRA_STREAM, sessionFileUri);
					}
					intent.putExtra(Intent.EXTRA_SUBJECT, mExportMailMessage);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, mExportMailMessage);
					Intent chooser = Intent.createChooser(intent, getActivity().getString(R.string.mail_chooser));

					List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList)
					{
						String packageName = resolveInfo.activityInfo.packageName;
						getActivity().grantUriPermission(packageName, sessionFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}

					try
					{
						startActivity(chooser);
					}
					catch (android.content.ActivityNotFoundException ex)
					{
						Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
					}
				}
			});

			builder.setCancelable(false);

			mKmlDialog = builder.create();
			mKmlDialog.show();

			mKmlButtonNegative = mKmlDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			mKmlButtonNegative.setText(R.string.dialog_cancel);
			mKmlButtonNegative.invalidate();
			mKmlButtonNeutral = mKmlDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			mKmlButtonNeutral.setEnabled(false);
			mKmlButtonNeutral.invalidate();

			// запрос на последующий экспорт в KML формат
			isAllReportsForKmlRequested = true;

			if (mDataController != null)
			{
				mKmlProgress.setText(getString(R.string.dialog_export_query_db));

				// запрос всех отчётов и последующий экспорт
				mDataController.loadWholeSessionWithData(session.getId());
			}
		}
	}

	/**
	 * Builds a KML document with one arrow-shaped polygon per report that has a usable location
	 * and a ready SIM, then zips it. The marker colour comes from the technology or, if the
	 * map-signal setting is on, from signal strength; the marker points toward the next kept
	 * report. Each placemark description lists the cell identity, signal values and throughput.
	 */
	private void exportKml(final Session session)
	{
		mExportTask = new AsyncTask<Session, String, Integer>()
		{
			// Starts at 0, unlike the other exports, so the "no KML" message is shown when nothing
			// passes the filter.
			int rowCount = 0;
			boolean isQueryResult = false;
			boolean isZipResult = false;
			// The SIM is read once when the task is created, so every getter call below reads the
			// same SIM slot.
			int activeSim = mSettings.getActiveSim();

			@Override
			protected Integer doInBackground(Session... sessions)
			{
				Session session = sessions[0];
				if (session != null)
				{
					OutputStream fileOutputStream = null;

					SimpleDateFormat sdf;
					String kmlFileName;
					String zipFileName;

					sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
					zipFileName = session.getSessionName().replace(' ', '_');
					// For "Test run" on SIM 1 the files are "Test_run_SIM1_<start>.kml" and
					// "Test_run_SIM1_<start>_KML.zip".
					zipFileName += "_SIM" + activeSim;
					zipFileName += "_" + sdf.format(new Date(session.getStartTime()));

					kmlFileName = zipFileName + ".kml";
					zipFileName += "_KML.zip";
					if ((fileOutputStream = FileTools.getOutputStream(getActivity(), kmlFileName, "kml")) != null)
					{
						StringBuilder tagDataBuilder = new StringBuilder();

						// Uses the report list the controller loaded for this request. An empty
						// list writes nothing, and rowCount 0 leads to the "no KML" message.
						List<Report> reports = mDataController.getSafeAllSessionReports();
						if ((reports != null) && (reports.size() > 0))
						{
							publishProgress(getString(R.string.dialog_kml_export_fetch) + "  0%");

							mKmlMailMessage = "";
							int colorGsm = 0;
							int colorWcdma = 0;
							int colorLte = 0;
							int colorNr = 0;
							int colorBad = 0;
							int colorSoso = 0;
							int colorGood = 0;
							int colorTransparent = 0;
							// Prefix for every style id. Placemarks refer to a style with "#" plus
							// the same id, so the two spellings must match exactly.
							String transPoly = "trans";

							SimpleDateFormat kmlTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

							// создаём экземпляр XML сериализатора
							Context context = getActivity().getApplicationContext();
							// If the serializer cannot be created, an error text is published and
							// the KML stage is skipped, leaving rowCount at 0.
							XmlSerializer xmlSerializer = null;
							try
							{
								xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
							}
							catch (XmlPullParserException e)
							{
								e.printStackTrace();
								publishProgress("XML serialiser error");
							}
							if (xmlSerializer != null)
							{
								try
								{
									// Two parallel lists: the report and its throughput pair are
									// added at the same index, so filteredData.get(i) belongs to
									// filteredReports.get(i).
									ArrayList<Report> filteredReports = new ArrayList<>();
									ArrayList<Pair<Long, Long>> filteredData = new ArrayList<>();

									// Formats throughput with digit grouping; in an English locale
									// 12345 becomes "12,345".
									DecimalFormat decimalFormat = new DecimalFormat("#,###");
									colorGsm = ContextCompat.getColor(context, R.color.colorGsmDark);
									colorWcdma = ContextCompat.getColor(context, R.color.colorWcdmaDark);
									colorLte = ContextCompat.getColor(context, R.color.colorLteRssiDark);
									colorNr = ContextCompat.getColor(context, R.color.colorNrRssiDark);
									colorBad = ContextCompat.getColor(context, R.color.colorBadDark);
									colorSoso = ContextCompat.getColor(context, R.color.colorSosoDark);
									colorGood = ContextCompat.getColor(context, R.color.colorGoodDark);
									// These resolved colours are compared with colorCur later to
									// choose a placemark style; the comparison is by exact int
									// value.
									colorTransparent = ContextCompat.getColor(context, android.R.color.transparent);

									LatLng[] pentagonPoints = new LatLng[5];
									int reportsNum;

									// Set the xmlSerializer output stream.
									xmlSerializer.setOutput(fileOutputStream, "UTF-8");

									// Start the document.
									xmlSerializer.startDocument(null, null);
									// Turns on indented output for a readable file; the feature is
									// set after startDocument.
									xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

									xmlSerializer.startTag(null, "kml");
									xmlSerializer.startTag(null, "Document");

									// Add the overall description name/number
									xmlSerializer.startTag(null, "name");
									SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
									tagDataBuilder.setLength(0);
									// The name uses the first and last report's system times in
									// list order, plus the session name and the configured SIM.
									tagDataBuilder.append(session.getSessionName()).append(", ").append("SIM").append(mSettings.getActiveSim()).append(", ").append(sdfShort.format(new Date(reports.get(0).getSysTime())))
										.append(" - ").append(sdfShort.format(new Date(reports.get(reports.size() - 1).getSysTime())));
									String documentName = tagDataBuilder.toString();
									mKmlMailMessage = documentName;

									xmlSerializer.text(documentName);
									xmlSerializer.endTag(null, "name");

									// описание цветов полигонов
									//красный
									xmlSerializer.startTag(null, "Style");
									// Each style is defined once in the document header with
									// outline 0, so the polygons are drawn filled and without a
									// border.
									xmlSerializer.attribute(null, "id", transPoly + "RedPoly");
									xmlSerializer.startTag(null, "PolyStyle");
									xmlSerializer.startTag(null, "color");
									xmlSerializer.text("ff4040ff");
									xmlSerializer.endTag(null, "color");
									xmlSerializer.startTag(null, "outline");
									xmlSerializer.text("0");
									xmlSerializer.endTag(null, "outline");
									xmlSerializer.endTag(null, "PolyStyle");
									xmlSerializer.endTag(null, "Style");
									//зелёный
									xmlSerializer.startTag(null, "Style");
									xmlSerializer.attribute(null, "id", transPoly + "GreenPoly");
									xmlSerializer.startTag(null, "PolyStyle");
									xmlSerializer.startTag(null, "color");
									xmlSerializer.text("ff20df20");
									xmlSerializer.endTag(null, "color");
									xmlSerializer.startTag(null, "outline");
									xmlSerializer.text("0");
									xmlSerializer.endTag(null, "outline");
									xmlSerializer.endTag(null, "PolyStyle");
									xmlSerializer.endTag(null, "Style");
									//цвета морской волны
									xmlSerializer.startTag(null, "Style");
									xmlSerializer.attribute(null, "id", transPoly + "CyanPoly");
									xmlSerializer.startTag(null, "PolyStyle");
									xmlSerializer.startTag(null, "color");
									xmlSerializer.text("ffffdf00");
									xmlSerializer.endTag(null, "color");
									xmlSerializer.startTag(null, "outline");
									xmlSerializer.text("0");
									xmlSerializer.endTag(null, "outline");
									xmlSerializer.endTag(null, "PolyStyle");
									xmlSerializer.endTag(null, "Style");

									//фиолетовый
									xmlSerializer.startTag(null, "Style");
									xmlSerializer.attribute(null, "id", transPoly + "VioletPoly");
									xmlSerializer.startTag(null, "PolyStyle");
									xmlSerializer.startTag(null, "color");
									xmlSerializer.text("ffc040ff");
									xmlSerializer.endTag(null, "color");
									xmlSerializer.startTag(null, "outline");
									xmlSerializer.text("0");
									xmlSerializer.endTag(null, "outline");
									xmlSerializer.endTag(null, "PolyStyle");
									xmlSerializer.endTag(null, "Style");

									//желтый
									xmlSerializer.startTag(null, "Style");
									xmlSerializer.attribute(null, "id", transPoly + "YelowPoly");
									xmlSerializer.startTag(null, "PolyStyle");
									xmlSerializer.startTag(null, "color");
									xmlSerializer.text("ff00ffff");
									xmlSerializer.endTag(null, "color");
									xmlSerializer.startTag(null, "outline");
									xmlSerializer.text("0");
									xmlSerializer.endTag(null, "outline");
									xmlSerializer.endTag(null, "PolyStyle");
									xmlSerializer.endTag(null, "Style");

									// прозрачный
									xmlSerializer.startTag(null, "Style");
									// Fallback style, the initial value of `style` below.
									xmlSerializer.attribute(null, "id", transPoly + "Transparent" + "Poly");
									xmlSerializer.startTag(null, "PolyStyle");
									xmlSerializer.startTag(null, "color");
									xmlSerializer.text("00000000");
									xmlSerializer.endTag(null, "color");
									xmlSerializer.startTag(null, "outline");
									xmlSerializer.text("0");
									xmlSerializer.endTag(null, "outline");
									xmlSerializer.endTag(null, "PolyStyle");
									xmlSerializer.endTag(null, "Style");


									// Throughput is computed over the full, unfiltered list, so
									// each value compares a report with its true predecessor even
									// if that predecessor is filtered out later.
									Pair<Long, Long>[] reportSpeeds = new Pair[reports.size()];
									for (int i = 0; i < reports.size(); i++)
									{
										long thpRx = 0, thpTx = 0;

										Report reportCur = reports.get(i);

										if (i > 0)
										{
											Report reportPrev = reports.get(i - 1);
											// Both reports must have different times, share a set
											// bit in the two lowest bits of data activity, have
											// data activity other than -1, and have a ready SIM;
											// otherwise both values stay 0.
											if ((reportPrev.getSysTime() != reportCur.getSysTime()) &&
												((reportCur.getDataAct(activeSim) & reportPrev.getDataAct(activeSim) & 3) != 0) &&
												(reportCur.getDataAct(activeSim) != -1) && (reportPrev.getDataAct(activeSim) != -1) &&
												(reportPrev.getSimState(activeSim) == TelephonyManager.SIM_STATE_READY) &&
												(reportCur.getSimState(activeSim) == TelephonyManager.SIM_STATE_READY)
												)
											{
												// Same formula as the CSV export. Example: a counter
												// rising from 2000 to 6000 over 500 ms gives
												// 8*4000/500 = 64, shown as "64 kBit/s".
												thpRx = 8 * (reportCur.getDataRx(activeSim) - reportPrev.getDataRx(activeSim)) / (reportCur.getSysTime() - reportPrev.getSysTime());
												thpTx = 8 * (reportCur.getDataTx(activeSim) - reportPrev.getDataTx(activeSim)) / (reportCur.getSysTime() - reportPrev.getSysTime());
											}
										}

										reportSpeeds[i] = new Pair<>(thpRx, thpTx);
									}

									for (int i = 0; i < reports.size(); i++)
									{
										Report reportCur = reports.get(i);
										Pair<Long, Long> cur = reportSpeeds[i];

										// A report is kept only if isLocationOk accepts it with
										// these arguments and its SIM is ready. The others produce
										// no placemark.
										if (reportCur.isLocationOk(10000, mSettings.getNetLocationPrecision()) && (reportCur.getSimState(activeSim) == TelephonyManager.SIM_STATE_READY))
										{
											filteredReports.add(reportCur);
											filteredData.add(cur);
										}
									}

									reportsNum = filteredReports.size();
									// The placemark count is the export's row count, and the zip
									// step needs it to be positive.
									rowCount = reportsNum;

									int mnc;
									String mncString;
									int colorCur = 0;   // для неизвестной технологии остаётся цвет предыдущей метки
									String networkType;

									// Assigned once outside the loop and updated only when
									// colorCur matches a known colour, so a placemark whose colour
									// matches nothing inherits the previous placemark's style.
									String style = "#" + transPoly + "Transparent" + "Poly"; // стиль для маркера

									// Cancel is checked before each placemark; a cancelled run
									// still closes the open tags below.
									for (int i = 0; (i < reportsNum) && !isCancelled(); i++)
									{
										long thpRx = filteredData.get(i).first;
										long thpTx = filteredData.get(i).second;

										String descriptionValue = "";

										mnc = filteredReports.get(i).getMnc(activeSim);
										// Example: 1 becomes "01", 25 stays "25", 250 stays "250";
										// a value outside 0–999 gives an empty string.
										if ((mnc >= 0) && (mnc < 1000))
										{
											if (mnc < 100)
											{
												mncString = String.format(Locale.US, "%02d", mnc);
											}
											else
											{
												mncString = String.format(Locale.US, "%03d", mnc);
											}
										}
										else
										{
											mncString = "";
										}

										// получить тип сети для текущей позиции
										networkType = "";
										// Tech values 1 to 3 are handled in this switch, and 4 and
										// 5 by the two if blocks after it. Any other value leaves
										// networkType and the description empty and keeps the
										// previous colour.
										switch (filteredReports.get(i).getTech(activeSim))
										{
											case 1:    // GSM
												// получить цвет ячейки из настроек (индекс определяем из номера уровня сигнала)
												if (mSettings.isMapSignalStrength())
												{
													// With the map-signal setting on, the colour comes
													// from CellTools for the signal value; the style
													// chain below maps only the listed colours to
													// styles.
													colorCur = CellTools.getRssiColor(context, 1, filteredReports.get(i).getRssi(activeSim), 1);
												}
												else
												{
													colorCur = colorGsm;
												}
												// The name line lists technology, MCC, MNC, LAC/TAC
												// and cell id, separated by spaces.
												networkType = "GSM" + ", "
													+ filteredReports.get(i).getMcc(activeSim) + " " + mncString
													+ " " + filteredReports.get(i).getLacTac(activeSim)
													+ " " + filteredReports.get(i).getCid(activeSim);
												// Integer.MAX_VALUE means "no value" and is printed
												// as "--" in every description field.
												descriptionValue = "ARFCN " +
													(filteredReports.get(i).getArfcn(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getArfcn(activeSim)) + "\n" +
													"RSSI " + (filteredReports.get(i).getRssi(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getRssi(activeSim)) + " dBm";
												break;

											case 2:    // WCDMA
												// получить цвет ячейки из настроек (индекс определяем из номера уровня сигнала)
												if (mSettings.isMapSignalStrength())
												{
													colorCur = CellTools.getRssiColor(context, 2, filteredReports.get(i).getRssi(activeSim), 1);
												}
												else
												{
													colorCur = colorWcdma;
												}
												networkType = "WCDMA" + ", "
													+ filteredReports.get(i).getMcc(activeSim) + " " + mncString
													+ " " + filteredReports.get(i).getLacTac(activeSim) + " "
													+ filteredReports.get(i).getCid(activeSim) + " " + filteredReports.get(i).getBsicPscPci(activeSim);
												descriptionValue = "ARFCN " + (filteredReports.get(i).getArfcn(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getArfcn(activeSim)) + "\n" +
													"RSSI " + (filteredReports.get(i).getRssi(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getRssi(activeSim)) + " dBm";
												break;

											case 3:    // LTE
												// получить цвет ячейки из настроек (индекс определяем из номера уровня сигнала)
												if (mSettings.isMapSignalStrength())
												{
													colorCur = CellTools.getRssiColor(context, 3, filteredReports.get(i).getRssi(activeSim), 1);
												}
												else
												{
													colorCur = colorLte;
												}
												networkType = "LTE" + ", "
													+ filteredReports.get(i).getMcc(activeSim) + " " + mncString
													+ " " + filteredReports.get(i).getLacTac(activeSim) + " "
													+ filteredReports.get(i).getNodeId(activeSim) + " "
													+ filteredReports.get(i).getCid(activeSim) + " " + filteredReports.get(i).getBsicPscPci(activeSim);
												// RSSNR is divided by the correction factor from the
												// settings; the RSRP and RSRQ lines print their
												// stored integers as they are.
												descriptionValue = "ARFCN " + (filteredReports.get(i).getArfcn(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getArfcn(activeSim)) + "\n" +
													"RSRP " + (filteredReports.get(i).getRssi(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getRssi(activeSim)) + " dBm \n" +
													"RSRQ " + (filteredReports.get(i).getRsrq(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getRsrq(activeSim)) + " dB \n" +
													"RSSNR " + (filteredReports.get(i).getRssnr(activeSim) == Integer.MAX_VALUE ? "--" : ((double)filteredReports.get(i).getRssnr(activeSim) / mSettings.getRssnrCorrection())) + " dB";
												break;

											default:
												break;
										}

										// With the map-signal setting off, this technology reuses
										// colorWcdma, so it gets the same style as tech 2.
										if (filteredReports.get(i).getTech(activeSim) == 4)    // CDMA
										{
											// получить цвет ячейки из настроек (индекс определяем из номера уровня сигнала)
											if (mSettings.isMapSignalStrength())
											{
												colorCur = CellTools.getRssiColor(context, 4, filteredReports.get(i).getRssi(activeSim), 1);
											}
											else
											{
												colorCur = colorWcdma;
											}
											networkType = "CDMA" + ", "
												+ filteredReports.get(i).getMcc(activeSim) + " " + mncString
												+ " " + filteredReports.get(i).getLacTac(activeSim)
												+ " " + filteredReports.get(i).getNodeId(activeSim)
												+ " " + filteredReports.get(i).getCid(activeSim);
											// Ec/Io values are divided by 10; a stored -85 is
											// shown as -8.5 dB.
											descriptionValue = "RSSI " + (filteredReports.get(i).getRssi(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getRssi(activeSim)) + " dBm \n" +
												"Ec/Io " + (filteredReports.get(i).getRsrq(activeSim) == Integer.MAX_VALUE ? "--" : ((double)filteredReports.get(i).getRsrq(activeSim) / 10)) + " dB \n" +
												"Ec/IoEv " + (filteredReports.get(i).getEcIoEv(activeSim) == Integer.MAX_VALUE ? "--" : ((double)filteredReports.get(i).getEcIoEv(activeSim) / 10)) + " dB";
										}

										if (filteredReports.get(i).getTech(activeSim) == 5)    // NR
										{
											// получить цвет ячейки из настроек (индекс определяем из номера уровня сигнала)
											if (mSettings.isMapSignalStrength())
											{
												// CSI RSRP is used when present, and SS RSRP when
												// CSI holds the MAX_VALUE marker. The RSRQ and SINR
												// lines below use the same order.
												colorCur = CellTools.getRssiColor(context, 5, (filteredReports.get(i).getCsiRsrp(activeSim) == Integer.MAX_VALUE ? filteredReports.get(i).getSsRsrp(activeSim) : filteredReports.get(i).getCsiRsrp(activeSim)), 1);
											}
											else
											{
												colorCur = colorNr;
											}

											networkType = "NR" + ", "
												+ filteredReports.get(i).getMcc(activeSim) + " " + mncString
												+ " " + filteredReports.get(i).getNrTac(activeSim) + " "
												+ filteredReports.get(i).getNrNci(activeSim) + " " + filteredReports.get(i).getNrPci(activeSim);
											descriptionValue = "ARFCN " + (filteredReports.get(i).getNrArfcn(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getNrArfcn(activeSim)) + "\n" +
												"RSRP " + (filteredReports.get(i).getCsiRsrp(activeSim) == Integer.MAX_VALUE ? (filteredReports.get(i).getSsRsrp(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getSsRsrp(activeSim)) : filteredReports.get(i).getCsiRsrp(activeSim)) + " dBm \n" +
												"RSRQ " + (filteredReports.get(i).getCsiRsrq(activeSim) == Integer.MAX_VALUE ? (filteredReports.get(i).getSsRsrq(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getSsRsrq(activeSim)) : filteredReports.get(i).getCsiRsrq(activeSim)) + " dB \n" +
												"SINR " + (filteredReports.get(i).getCsiSinr(activeSim) == Integer.MAX_VALUE ? (filteredReports.get(i).getSsSinr(activeSim) == Integer.MAX_VALUE ? "--" : filteredReports.get(i).getSsSinr(activeSim)) : filteredReports.get(i).getCsiSinr(activeSim)) + " dB";
										}

										// The throughput values here are the ones stored for this
										// report before filtering.
										descriptionValue += "\n" + "Thp RX " + decimalFormat.format(thpRx) + " kBit/s" + "\n" + "Thp TX " + decimalFormat.format(thpTx) + " kBit/s";

										// These are independent ifs, not else-ifs, so when two
										// reference colours are equal, the later test decides. The
										// transparent test comes last and overrides all others.
										if ((colorCur == colorGsm) || (colorCur == colorBad))
										{
											style = "#" + transPoly + "RedPoly";
										}
										if ((colorCur == colorWcdma) || (colorCur == colorGood))
										{
											style = "#" + transPoly + "GreenPoly";
										}
										if (colorCur == colorLte)
										{
											style = "#" + transPoly + "CyanPoly";
										}
										if (colorCur == colorNr)
										{
											style = "#" + transPoly + "VioletPoly";
										}
										if (colorCur == colorSoso)
										{
											style = "#" + transPoly + "YelowPoly";
										}
										if (colorCur == colorTransparent)
										{
											style = "#" + transPoly + "Transparent" + "Poly";
										}

										// вершины маркера, ориентированного на следующую точку
										LatLng center = new LatLng(filteredReports.get(i).getLat(), filteredReports.get(i).getLong());
										// The marker size setting is multiplied by 6 to give the
										// size in metres. The tip lies size/2 ahead and the two
										// side points size/3 away.
										double size = mSettings.getKmlMarkerSize() * 6.0;

										// Every marker except the last points toward the next kept
										// report. The last one uses bearing 0.
										if ((i + 1) < filteredReports.size())
										{
											LatLng next = new LatLng(filteredReports.get(i + 1).getLat(), filteredReports.get(i + 1).getLong());
											float[] res = new float[2];
											// distanceBetween puts the initial bearing from this
											// point to the next one in res[1], in degrees;
											// getPointLatLng adds its offset to that bearing.
											Location.distanceBetween(center.latitude, center.longitude, next.latitude, next.longitude, res);

											pentagonPoints[0] = new LatLng(filteredReports.get(i).getLat(), filteredReports.get(i).getLong());
											// The ring is centre, back-left (+240°), tip (0°),
											// back-right (+120°), then centre again, which closes
											// the polygon as KML requires. Together the points
											// form an arrowhead pointing along the bearing.
											pentagonPoints[1] = getPointLatLng(pentagonPoints[0], res[1], size / 3, 240);
											pentagonPoints[2] = getPointLatLng(pentagonPoints[0], res[1], size / 2, 0);
											pentagonPoints[3] = getPointLatLng(pentagonPoints[0], res[1], size / 3, 120);
											pentagonPoints[4] = pentagonPoints[0];
										}
										else
										{
											pentagonPoints[0] = new LatLng(filteredReports.get(i).getLat(), filteredReports.get(i).getLong());
											pentagonPoints[1] = getPointLatLng(pentagonPoints[0], 0, size / 3, 240);
											pentagonPoints[2] = getPointLatLng(pentagonPoints[0], 0, size / 2, 0);
											pentagonPoints[3] = getPointLatLng(pentagonPoints[0], 0, size / 3, 120);
											pentagonPoints[4] = pentagonPoints[0];
										}

										// Start the track.
										xmlSerializer.startTag(null, "Placemark");
										xmlSerializer.startTag(null, "name");
										xmlSerializer.text(networkType);
										xmlSerializer.endTag(null, "name");
										xmlSerializer.startTag(null, "description");
										xmlSerializer.text(descriptionValue + "\n" + kmlTime.format(new Date(filteredReports.get(i).getSysTime())));
										xmlSerializer.endTag(null, "description");
										xmlSerializer.startTag(null, "visibility");
										xmlSerializer.text("1");
										xmlSerializer.endTag(null, "visibility");
										// стиль
										xmlSerializer.startTag(null, "styleUrl");
										xmlSerializer.text(style);
										xmlSerializer.endTag(null, "styleUrl");
										// Start the polygon
										xmlSerializer.startTag(null, "Polygon");
										xmlSerializer.startTag(null, "outerBoundaryIs");
										xmlSerializer.startTag(null, "LinearRing");
										// KML lists coordinates as longitude,latitude, with spaces
										// between points.
										xmlSerializer.startTag(null, "coordinates");
										tagDataBuilder.setLength(0);
										for (int k = 0; k < 5; k++)
										{
											tagDataBuilder.append(pentagonPoints[k].longitude).append(",").append(pentagonPoints[k].latitude).append(" ");
										}
										xmlSerializer.text(tagDataBuilder.toString());
										xmlSerializer.endTag(null, "coordinates");
										xmlSerializer.endTag(null, "LinearRing");
										xmlSerializer.endTag(null, "outerBoundaryIs");
										xmlSerializer.endTag(null, "Polygon");
										// Finish the track
										xmlSerializer.endTag(null, "Placemark");

										// Same throttling as the CSV exports, with i + 1 so the
										// final placemark publishes 100%.
										if ((1000 * (i + 1) / reportsNum) % 10 == 0)
										{
											publishProgress(getString(R.string.dialog_kml_export_fetch) + "  " + 100 * (i + 1) / reportsNum + "%");
										}
									}

									// Finish the document/kml
									xmlSerializer.endTag(null, "Document");
									// The closing tags are written even after a cancel, so a
									// partial file is still a complete XML document.
									xmlSerializer.endTag(null, "kml");

									// Finish the document
									xmlSerializer.endDocument();

									// The stream is flushed and closed here on success. The
									// finally block and the close after the outer block repeat
									// this, and their IOExceptions are ignored.
									xmlSerializer.flush();
									fileOutputStream.flush();
									fileOutputStream.close();
								}
								catch (IOException io)
								{
									io.printStackTrace();
									publishProgress("KML creation fail");
								}
								finally
								{
									if (fileOutputStream != null)
									{
										try
										{
											fileOutputStream.flush();
											fileOutputStream.close();
										}
										catch (IOException ignored)
										{
										}
									}
								}
							}
						}
					}

					// Covers the paths where the KML stage never ran (no reports, no serializer)
					// and the inner finally did not close the stream.
					if (fileOutputStream != null)
					{
						try
						{
							fileOutputStream.close();
						}
						catch (IOException ignored)
						{
						}
					}

					if (!isCancelled())
					{
						// An empty result publishes the "no KML" text instead of making an
						// archive.
						if (rowCount > 0)
						{
							publishProgress(getString(R.string.dialog_export_archiving));

							// упаковать выгруженное в ZIP
							try
							{
								mZipFile = FileTools.fileFromName(getActivity(), zipFileName, "kml");

								isZipResult = FileTools.zipFile(getActivity(), kmlFileName, zipFileName, "kml");
								// удалить исходный файл
								FileTools.fileFromName(getActivity(), kmlFileName, "kml").delete();

								// вывод сообщения о завершении выгрузки
								String path = mZipFile.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "");
								publishProgress(rowCount + getString(R.string.dialog_export_rows_exported) + path);
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}
						else
						{
							publishProgress(getString(R.string.no_kml));
						}
					}
				}
				return rowCount;
			}

			@Override
			protected void onProgressUpdate(String... values)
			{
				super.onProgressUpdate(values);

				if (mKmlDialog != null)
				{
					if (mKmlProgress != null)
					{
						mKmlProgress.setText(values[0]);
					}
				}
			}

			// выполняется в UI потоке после завершении работы фона
			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result);
				if ((mKmlDialog != null) && (mKmlProgress != null))
				{
					// Every completed run puts the dialog in its finished state. Only a positive
					// placemark count enables e-mail; the Cancel button becomes OK in either case.
					mRowsFetched = result;

					// убираем прогрессбар
					mKmlProgressBar.setVisibility(View.INVISIBLE);

					// выравниваем текст строки сообщения посередине
					ViewGroup.LayoutParams layoutParams = mKmlProgress.getLayoutParams();
					RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams)layoutParams;
					relLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
					relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mKmlProgress.setLayoutParams(relLayoutParams);
					mKmlProgress.setGravity(Gravity.CENTER);
					mKmlProgress.invalidate();

					if (result > 0)
					{
						// разрешаем кнопку email
						mKmlButtonNeutral.setEnabled(true);
					}

					// переименовываем кнопку
					mKmlButtonNegative.setText(R.string.dialog_ok);
				}
			}

			// выполняется в UI потоке после того, как таск был остановлен
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
				try
				{
					Toast.makeText(getActivity(), getActivity().getString(R.string.export_interrupted), Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.execute(session);
	}

	/**
	 * The icon tells the user whether the button will clear a filter; the click handler clears the
	 * text either way.
	 */
	private void setImageToButtonFilter(String filter)
	{
		// изменить иконку на кнопке в зависимости от того, пуста/не пуста строка фильтра
		// если строка не пустая, добавим крестик, если пустая - значок "воронка"
		if (filter.isEmpty())
		{
			mImageButtonFilter.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_filter_list_black_24dp));
		}
		else
		{
			mImageButtonFilter.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_black_24dp));
		}
	}

	/**
	 * Removes non-matching rows from `items` in place, walking from the end so each removal leaves
	 * the indexes still to visit unchanged. The name is trimmed and upper-cased and the filter is
	 * only upper-cased, so spaces in the filter must match spaces inside the name; "drive" keeps
	 * "Morning Drive". A filter that is blank after trimming keeps every row.
	 */
	private void applySessionFilter(String filter)
	{
		if (!filter.trim().equals(""))
		{
			for (int i = items.size() - 1; i >= 0; i--)
			{
				if (!((Session)items.get(i)).getSessionName().trim().toUpperCase().contains(filter.toUpperCase()))
				{
					items.remove(i);
				}
			}
		}
	}

	/**
	 * No dialog is shown for the session that is already current. Opening a session sets the busy
	 * state; the listener ends it after the controller reports the load.
	 */
	private void loadSessionDialog(final Session session)
	{
		// спросить, действительно ли надо переключиться на другую сессию
		// если ещё не открывали сессию - сразу же показать диалог

		final long finalSessionId = session.getId();
		// Stays 0 when the controller has no current session, so any session id other than 0 gets
		// the dialog.
		long currentSessionId = 0;
		if (mDataController.getCurrentSession() != null)
		{
			currentSessionId = mDataController.getCurrentSession().getId();
		}

		if (currentSessionId != finalSessionId)
		{
			final int finalStartPosition;
			if (session.getActive() == 1)    // для активной сессии
			{
				// The active session opens at its last report: the sum of the per-technology
				// report counts minus one. Example: 10 LTE and 5 GSM reports give position 14.
				// Inactive sessions open at 0.
				finalStartPosition = (session.getLteRepNum1() +
					session.getNrRepNum1() +
					session.getUnknRepNum1() +
					session.getCdmaRepNum1() +
					session.getUmtsRepNum1() +
					session.getGsmRepNum1()) - 1;
			}
			else    // для неактивной сессии
			{
				finalStartPosition = 0;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getString(R.string.open_session_dialog));
			builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// запустить диалог с прогрессбаром обновления
					mProgressBar.setVisibility(View.VISIBLE);
					if (mLockAccessListener != null)
					{
						mLockAccessListener.lockAccess(true, true);
					}

					// The page size from the settings and the computed start position decide which
					// page of reports the controller loads first.
					mDataController.loadSessionWithData(finalSessionId, mSettings.getPageSize(), finalStartPosition);
				}
			}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{

				}
			});
			builder.show();
		}
	}

	private void getSessions()
	{
		// функция загрузки данных
		if (mDataController != null)
		{
			// Reset first, so a list with no active session ends with the sentinel value.
			mPositionActive = NO_ACTIVE_IN_LIST;

			items.clear();

			// Copies the controller's session snapshot into the shared list. Callers then filter
			// it and notify the adapter.
			items.addAll(mDataController.getSafeSessions());

			// The index is computed before any filtering, so callers that filter afterwards must
			// call getActivePosition again, as the data listener does.
			for (int i = 0; i < items.size(); i++)
			{
				if (((Session)items.get(i)).getActive() == 1)
				{
					mPositionActive = i;
				}
			}
		}
	}

	private void getActivePosition()
	{
		// получить позицию активной сессии в списке
		if (mDataController != null)
		{
			mPositionActive = NO_ACTIVE_IN_LIST;

			// Same scan as getSessions but on the list as it is now, so after filtering it gives
			// the index the adapter uses.
			for (int i = 0; i < items.size(); i++)
			{
				if (((Session)items.get(i)).getActive() == 1)
				{
					mPositionActive = i;
				}
			}
		}
	}

	/**
	 * Returns the live set rather than a copy, so callers see and can change the fragment's
	 * selection.
	 */
	public HashSet<Long> getCheckedSessions()
	{
		// получение списка отмеченных сессий
		return mCheckedSessions;
	}

	/**
	 * Exposes the controller chosen in onCreate; it is null before onCreate runs.
	 */
	public DataController getDataController()
	{
		return mDataController;
	}

	// точка, смещённая от исходной на distance метров по азимуту (currentBearing + bearingIncrement) градусов
	private LatLng getPointLatLng(LatLng currentPoint, float currentBearing, double distance, double bearingIncrement)
	{
		// Flat-earth approximation: metres are divided by about 111111 metres per degree. Example:
		// 30 m gives roughly 0.00027°.
		double distanceDegrees = distance / 111111.0;   // примерно метров в одном градусе широты
		// Bearings are in degrees clockwise from north and are converted to radians here.
		double bearing = (bearingIncrement + currentBearing) / 180.0 * Math.PI;
		// The cosine gives the north-south offset and the sine the east-west offset. The longitude
		// offset is divided by cos(latitude) because meridians get closer together away from the
		// equator; at 60° latitude the east offset in degrees is twice as large.
		return new LatLng(Math.cos(bearing) * distanceDegrees + currentPoint.latitude,
			distanceDegrees * Math.sin(bearing) / Math.cos(currentPoint.latitude / 180.0 * Math.PI) + currentPoint.longitude);
	}
}
