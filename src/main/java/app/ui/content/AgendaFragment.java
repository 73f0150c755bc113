/*
 * Shows a month calendar grid with the event list for one day, backed by schedules that the server
 * returns and SessionManager caches. onCreateView picks one of two layouts by whether the user's
 * TellMe value is blank. Only the calendar layout sets up the grid, list, progress bar and month
 * buttons, and it ends by starting the first fetchSchedule. fetchSchedule asks for a window of
 * about a year around the shown month, and handleSchedule stores the result and redraws through
 * refreshCalendar, showMonth and loadEvents. Month buttons, adapter callbacks and the menu change
 * month and year, then either refetch at the edge of the stored window or redraw from the cache.
 */
package app.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.solranor.fsfbase.CalendarDetail;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.beans.GetScheduleJson;
import com.solranor.fsfbase.beans.ScheduleBeans;
import com.solranor.fsfbase.beans.ScheduleDataBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import adapters.CalendarAdapter;
import adapters.EventAdapter;
import app.util.VolleyRequest;
import util.AppUtils;
import app.banner.BannerController;
import app.core.ServerUrl;
import util.SessionManager;
import util.UrlOpener;

/**
 * Fragmento de la agenda: calendario mensual con sus eventos.
 *
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, MenuActivity.MenuHandler, CalendarAdapter.CalendarListener, SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * Día seleccionado
     */
    private int selectedDay = 0;
    
    /**
     * Url de acceso para el Api
     */
    private String url;
    
    /**
     * Captura de las UrlParameters
     */
    private ArrayList<String> paramValues, paramNames;
    
    /**
     * Mes Anterior
     */
    private ImageView prevMonthButton;
    
    /**
     * Mes Siguiente
     */
    private ImageView nextMonthButton;
    
    /**
     * Boton con el Mes
     */
    private Button monthButton;
    
    /**
     * Calendario
     */
    private Calendar currentDate;
    
    /**
     * Calendario Adaptador
     */
    private CalendarAdapter calendarAdapter;
    
    /**
     * Lista con los Schedules
     */
    private ArrayList<ScheduleBeans> schedules;
    
    /**
     * Cuadrícula del Calendario
     */
    private GridView calendarGrid;
    
    /**
     * Lista de Eventos
     */
    private EventAdapter eventAdapter;
    
    /**
     * Numero del Mes Actual
     */
    private int month;
    
    /**
     * Numero del Año Actual
     */
    private int year;
    
    /**
     * Actividad Principal
     */
    private Activity hostActivity;

    /**
     * Contenedor
     */
    private View rootView;

    /**
     * Banner
     */
    private BannerController bannerLoader;

    /**
     * Rango de meses ya consultado al servidor
     */
    private int startMonth = 0, startYear = 0, endMonth = 0, endYear = 0;

    /**
     * Vacía la lista de eventos
     */
    private void clearSchedules(){
        // Empties the list object the adapter currently holds, so the shown rows disappear before
        // a new list is handed over; loadEvents and onClick both begin with this.
        schedules.clear();
        eventAdapter.notifyDataSetChanged();
    }

    /**
     * Cálculo de las fechas para interactuar, que por defecto es de media anualidad del mes.
     */
    private void buildDateRange(){
        // Fresh lists on each call, so parameters from an earlier fetch never pile up; the request
        // pairs name i with value i.
        this.paramValues = new ArrayList<>();
        this.paramNames = new ArrayList<>();
        int fromYear = this.year;
        int fromMonth = this.month;
        // Goes back six months: month 8 gives 2 of the same year, while month 3 gives 12 + 3 - 6 =
        // 9 of the previous year.
        if(fromMonth > 6){
            fromMonth -= 6;
        }else{
            fromMonth = 12 + fromMonth - 6;
            fromYear--;
        }
        int toMonth = this.month;
        int toYear = this.year;
        // Goes forward six months: month 8 gives 2 of the next year, while month 3 gives 9 of the
        // same year.
        if(toMonth > 6){
            toMonth -= 6;
            toYear++;
        }else{
            toMonth += 6;
        }
        // Kept unformatted for onClick, which refetches when the shown month lands on either end
        // of this window; since month is always 1 to 12, a call always sets startMonth to 1 to 12,
        // so 0 means nothing was fetched yet.
        this.startMonth = fromMonth;
        this.startYear = fromYear;
        this.endMonth = toMonth;
        this.endYear = toYear;
        // Both bounds pass through formatMonth and use day 01: for shown month 3 of year Y the
        // window 9 of Y-1 to 9 of Y is sent as (Y-1)-10-01 and Y-10-01.
        String startDate = fromYear + "-" + formatMonth(fromMonth) + "-01";
        String finishDate = toYear + "-" + formatMonth(toMonth) + "-01";
        this.paramNames.add("startDate");
        this.paramValues.add(startDate);
        this.paramNames.add("finishDate");
        this.paramValues.add(finishDate);
    }
    
    public static AgendaFragment newInstance() {
        return new AgendaFragment();
    }
    
    /**
     * Barra de Progreso
     */
    private ProgressBar progressBar;
    
    /**
     * Deslizamiento
     */
    private SwipeRefreshLayout refreshLayout;
    
    /**
     * Muestra el Mes en el Calendario
     */
    private void showMonth(int month, int year) {
        // A new adapter is built for every month shown, with month and year passed to its
        // constructor, and the grid is pointed at it below.
        this.calendarAdapter = new CalendarAdapter(this.hostActivity.getApplicationContext(), month, year, this);
        // Calendar months start at 0, while this.month runs from 1 to 12. The day is set to the
        // 1st, which every month has, so a 31st does not roll the label into the next month.
        this.currentDate.set(year, month - 1, 1);
        // The label shows the full month name followed by the four-digit year of currentDate.
        this.monthButton.setText(DateFormat.format("MMMM yyyy", this.currentDate.getTime()));
        this.calendarAdapter.notifyDataSetChanged();
        this.calendarGrid.setAdapter(this.calendarAdapter);
    }
    
    /**
     * Muestra los Eventos para una fecha
     */
    private void loadEvents(String dayEvent, String monthEvent, String yearEvent) {
        int i;
        clearSchedules();
        // A fresh list is filled and later given to the adapter with setSchedules; this field is
        // also what the item click listener indexes, so it must hold the same rows the adapter
        // shows.
        this.schedules = new ArrayList();
        // Each cached entry has a month key that splits on "-" into year then month, and days
        // whose date splits on "/" into day, month and year.
        for (i = 0; i < SessionManager.getInstance().getSchedules().size(); i++) {
            String month = SessionManager.getInstance().getSchedules().get(i).getMonth();
            String[] spl = month.split("-");
            if (Integer.parseInt(spl[0]) == Integer.parseInt(yearEvent) &&
                    Integer.parseInt(spl[1]) == Integer.parseInt(monthEvent)) {
                ArrayList<ScheduleDataBeans> days =
                        SessionManager.getInstance().getSchedules().get(i).getDays();
                for (int j = 0; j < days.size(); j++) {
                    String[] sp = days.get(j).getDate().split("/");
                    int day = Integer.parseInt(sp[0]);
                    int monthAux = Integer.parseInt(sp[1]);
                    int yearAux = Integer.parseInt(sp[2]);
                    if (day == Integer.parseInt(dayEvent) && monthAux == Integer.parseInt(monthEvent) &&
                            yearAux == Integer.parseInt(yearEvent)) {
                        for (ScheduleBeans schedule : days.get(j).getSchedule()) {
                            this.schedules.add(schedule);
                        }
                    }
                }
                // Only the first cached entry for the requested year and month is read; setting i
                // to the size ends the outer loop.
                i = SessionManager.getInstance().getSchedules().size();
            }
        }
        try {
            // Found events replace the shown list and the method returns before any placeholder is
            // built.
            if (this.schedules.size() > 0) {
                this.eventAdapter.setSchedules(this.schedules);
                this.eventAdapter.notifyDataSetChanged();
                return;
            }
            // With no events a single row shows the no-events text; its id "0" makes the item
            // click listener ignore it.
            ScheduleBeans placeholder = new ScheduleBeans();
            placeholder.setId("0");
            placeholder.setTitle(getString(R.string.tv_without_events_list));
            placeholder.setHour("");
            this.schedules.add(placeholder);
            this.eventAdapter.setSchedules(this.schedules);
            this.eventAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Failures in this block, such as getString on a fragment no longer attached, are only
            // logged.
            Log.v(AppUtils.getTag(), e.toString());
        }
    }
    
    /**
     * Manejo según el response
     */
    private void handleSchedule(String response) {
        // The response is read as GetScheduleJson, whose return id tells whether the session is
        // still valid.
        GetScheduleJson schedule = new Gson().fromJson(response, GetScheduleJson.class);
        Log.v(AppUtils.getTag(), schedule.getInfoReturn().getReturnID() + " " + schedule.getInfoReturn().getReturnDescr());
        //------------------------------------------------------------------------------------------------------------------------------Verificación del Estado de la Sesion
        if (schedule.getInfoReturn().getReturnID() == AppUtils.getInvalidSessionCode()) {
            // An invalid-session code marks the session expired and closes the host activity.
            SessionManager.getInstance().setSessionExpired(true);
            this.hostActivity.finish();
        }
        // The received months go into SessionManager, which loadEvents and onClick read; then both
        // loading indicators stop and the calendar is redrawn for the current month.
        SessionManager.getInstance().saveMonthSchedule(schedule.getInfo().getMonthSchedule());
        this.progressBar.setVisibility(View.GONE);
        this.refreshLayout.setRefreshing(false);
        refreshCalendar();
    }
    
    /**
     * Formatea el mes a dos dígitos, sumando uno salvo para diciembre
     */
    private String formatMonth(int monthNumber) {
        // Adds one to the month except for 12, then pads to two digits: 3 becomes "04", 9 becomes
        // "10", 12 stays "12".
        if (monthNumber != 12) {
            monthNumber++;
        }
        if (monthNumber < 10) {
            return "0" + monthNumber;
        }
        return "" + monthNumber;
    }
    
    /**
     * Solicitud al Servidor
     *
     * @see VolleyRequest
     */
    private void fetchSchedule() {
        // The endpoint is rebuilt from the base url on each call.
        this.url = ServerUrl.getBaseUrl(this.hostActivity.getBaseContext()) + "v1/schedule/getSchedule";
        // Must run before send, which reads paramValues and paramNames; it also moves the stored
        // window that onClick compares against.
        buildDateRange();
        // Hidden again by handleSchedule on success or by onError on failure.
        this.progressBar.setVisibility(View.VISIBLE);
        VolleyRequest scheduleRequest = new VolleyRequest(this.hostActivity);
        // The request carries the logged-in user's token from SessionManager.
        scheduleRequest.setToken(SessionManager.getInstance().getUserData().getToken());
        scheduleRequest.setListener(new VolleyRequest.ApiResponseListener() {
            @Override
            public void onStart() {
            }
            
            @Override
            public void onSuccess(String response) {
                // Parsing, storing and redrawing all happen in handleSchedule.
                AgendaFragment.this.handleSchedule(response);
            }
            
            @Override
            public void onError(int errorCode, VolleyError erro) {
                // On failure the calendar is still redrawn from whatever SessionManager already
                // holds.
                AgendaFragment.this.refreshCalendar();
                AgendaFragment.this.progressBar.setVisibility(View.GONE);
                // The message stays until its retry action calls fetchSchedule again.
                Snackbar snackbar = Snackbar.make(AgendaFragment.this.rootView.findViewById(R.id.topCalendar), AgendaFragment.this.getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE).setAction(AgendaFragment.this.getString(R.string.tv_erro_conectar_tentar_novamente), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AgendaFragment.this.fetchSchedule();
                    }
                });
                snackbar.setActionTextColor(AppUtils.getColor(AgendaFragment.this.hostActivity, R.color.ColorTextSnackBarButton));
                snackbar.show();
                // Stops the swipe spinner whether or not the fetch began with a swipe.
                AgendaFragment.this.refreshLayout.setRefreshing(false);
            }
        });
        scheduleRequest.send(this.url, this.paramValues, this.paramNames);
    }
    
    /**
     * Cálculo para la Visualización
     */
    private void refreshCalendar() {
        //Crea el Adaptador--------------------------------------------------------------------------------------------------------------
        this.calendarAdapter = new CalendarAdapter(this.hostActivity.getApplicationContext(), this.month, this.year, this);
        //Notifica que ya se actualizó el Adaptador-----------------------------------------------------------------------------------------------------------------
        this.calendarAdapter.notifyDataSetChanged();
        //Asigna el Adaptador a la Cuadrícula del Calendario-----------------------------------------------------------------------------------------------------------------
        this.calendarGrid.setAdapter(this.calendarAdapter);
        //Muestra el Mes
        showMonth(this.month, this.year);
        //Carga los Eventos
        loadEvents("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "" + this.month, "" + this.year);
    }
    
    /**
     * Refrescar
     */
    @Override
    public void onRefresh() {
        // A swipe on the refresh layout refetches the window around the shown month.
        fetchSchedule();
    }
    
    /**
     * Mes Siguiente
     */
    @Override
    public void onNextMonth() {
        // Adapter callbacks go through the button, so month changes from the grid follow the same
        // fetch-or-redraw rules as onClick.
        this.nextMonthButton.performClick();
    }
    
    /**
     * Maneja el Elemento del Menú seleccionado
     */
    @Override
    public void handleOptionsItem(MenuItem item) {
        // Id 1 is the refresh item added in inflateOptionsMenu.
        if (item.getItemId() == 1) {
            fetchSchedule();
        }
    }
    
    /**
     *Mes Anterior
     */
    @Override
    public void onPreviousMonth() {
        // Routed through the previous-month button into the same branch of onClick.
        this.prevMonthButton.performClick();
    }
    
    /**
     * Información necesaria para agregar al Menú
     */
    @Override
    public boolean inflateOptionsMenu(Menu menu, Activity activity) {
        // The refresh item is added only for the calendar layout, chosen by the same blank TellMe
        // test in onCreateView, so fetchSchedule is offered only where its views exist.
        if (SessionManager.getInstance().getUserData().getActivityTellMe().trim().equals("")) {
            MenuItem menuItem = menu.add(0, 1, 0, R.string.menuitem_refresh);
            menuItem.setIcon(R.drawable.icon_refresh);
            // mutate gives this icon its own drawable state, so the tint does not spread to other
            // users of the same drawable.
            menuItem.getIcon().mutate().setColorFilter(AppUtils.getColor(activity, R.color.ColorTintAppBar), PorterDuff.Mode.SRC_IN);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Reports the menu as handled in every case.
        return true;
    }
    
    /**
     * Mes mostrado actualmente
     */
    @Override
    public int getCurrentMonth() {
        // Month runs 1 to 12, not Calendar's 0 to 11.
        return this.month;
    }
    
    /**
     * Respuesta una fecha
     */
    @Override
    public void onDateSelected(String dia, String mes, String ano) {
        // Day, month and year arrive as strings and are parsed to integers inside loadEvents.
        loadEvents(dia, mes, ano);
    }
    
    /**
     * Respuesta a un click
     */
    @Override
    public void onClick(View v) {
        int i;
        // The event list empties on every click, before the month changes.
        clearSchedules();
        if (v == this.prevMonthButton) {
            // Month 1 wraps to 12 of the previous year.
            if (this.month <= 1) {
                this.month = 12;
                this.year--;
            } else {
                this.month--;
            }

            // Fetches when nothing was fetched yet or the new month is either end of the last
            // window, which recenters the window on it; otherwise draws from cache. Example: with
            // window 9 of Y-1 to 9 of Y, stepping back from 10 to 9 of Y-1 refetches.
            if ( startMonth == 0 )
            {
                fetchSchedule( );
            }
            else if ( ( startMonth == this.month && startYear == this.year ) ||
                      ( ( endMonth == this.month && endYear == this.year ) ) )
            {
                fetchSchedule( );
            }
            else
            {
                refreshCalendar( );
            }
        }
        if (v == this.nextMonthButton) {
            // Month 12 wraps to 1 of the next year.
            if (this.month > 11) {
                this.month = 1;
                this.year++;
            } else {
                this.month++;
            }
            // Existing Dates Range
            if ( startMonth == 0 )
            {
                fetchSchedule( );
            }
            else if ( (startMonth == this.month && startYear == this.year ) )
            {
                fetchSchedule( );
            }
            else if ( (endMonth == this.month && endYear == this.year ) )
            {
                fetchSchedule( );
            }
            else
            {
                refreshCalendar( );
            }
        }
        // Cached entries are matched on month number alone, and their days on day number against
        // selectedDay; each match reloads the list for that day.
        for (i = 0; i < SessionManager.getInstance().getSchedules().size(); i++) {
            if (Integer.parseInt(SessionManager.getInstance().getSchedules().get(i).getMonth().split("-")[1]) == this.month) {
                ArrayList<ScheduleDataBeans> days = SessionManager.getInstance().getSchedules().get(i).getDays();
                for (int j = 0; j < days.size(); j++) {
                    if (Integer.parseInt(days.get(j).getDate().split("/")[0]) == this.selectedDay) {
                        String[] sp = days.get(j).getDate().split("/");
                        loadEvents(sp[0], sp[1], sp[2]);
                    }
                }
            }
        }
        // selectedDay goes back to 0 after every click.
        this.selectedDay = 0;
    }

    /**
     *Define y Devuelve la Vista Contenedora.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        super.onCreateView(layoutInflater, parent, bundle);
        this.hostActivity = getActivity();
        // A non-blank TellMe value selects the layout with web content and a floating button
        // instead of the calendar; the calendar fields stay unset on that path.
        if (!SessionManager.getInstance().getUserData().getActivityTellMe().trim().equals("")) {
            this.rootView = layoutInflater.inflate(R.layout.calendar_tellme, parent, false);
            ImageView bannerView = (ImageView) this.rootView.findViewById(R.id.iv_banner);

            // The banner is created only when enabled, and onResume shows it again only if it was
            // created.
            if ( BannerController.isBannerEnabled() )
            {
                bannerLoader = new BannerController( hostActivity, bannerView );
                bannerLoader.showOrFetchBanner( );
            }

            WebView wv = (WebView) this.rootView.findViewById(R.id.wv_tellme);
            // Color 0 is fully transparent, so the layout behind shows through.
            wv.setBackgroundColor(0);
            wv.getSettings().setBuiltInZoomControls(false);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setBackgroundColor(0);
            // setLayerType exists from API 11 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Shows HTML from a string resource, with no base url.
            wv.loadDataWithBaseURL(null, getString(R.string.txt_tellme), "text/html", "utf-8", null);
            FloatingActionButton btFab = (FloatingActionButton) this.rootView.findViewById(R.id.bt_goToTellme);
            btFab.setVisibility(View.VISIBLE);
            // The button is made visible and animated in each time the view is built.
            btFab.startAnimation(AnimationUtils.loadAnimation(this.hostActivity.getApplicationContext(), R.anim.floating_button_open));
            btFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tellMe = SessionManager.getInstance().getUserData().getActivityTellMe();
                    if (!UrlOpener.isAvailable(AgendaFragment.this.hostActivity.getApplicationContext(), tellMe)) {
                        UrlOpener.open(AgendaFragment.this.hostActivity.getApplicationContext(), tellMe);
                    }
                }
            });
        } else {
            this.rootView = layoutInflater.inflate(R.layout.calendar_fragment, parent, false);
            ImageView bannerView = (ImageView) this.rootView.findViewById(R.id.iv_banner);
            if ( BannerController.isBannerEnabled() )
            {
                bannerLoader = new BannerController( hostActivity, bannerView );
                bannerLoader.showOrFetchBanner( );
            }
            // Starts on the current month in the default locale, with month stored as 1 to 12.
            this.currentDate = Calendar.getInstance(Locale.getDefault());
            this.month = this.currentDate.get(Calendar.MONTH) + 1;
            this.year = this.currentDate.get(Calendar.YEAR);
            this.prevMonthButton = (ImageView) this.rootView.findViewById(R.id.prevMonth);
            this.prevMonthButton.setOnClickListener(this);
            this.monthButton = (Button) this.rootView.findViewById(R.id.currentMonth);
            this.monthButton.setText(DateFormat.format("MMMM yyyy", this.currentDate.getTime()));
            this.nextMonthButton = (ImageView) this.rootView.findViewById(R.id.nextMonth);
            this.nextMonthButton.setOnClickListener(this);
            ListView eventsList = (ListView) this.rootView.findViewById(R.id.lv_eventos);
            eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                    // Row position indexes schedules, which matches the adapter's rows because
                    // loadEvents hands that same list over.
                    ScheduleBeans schedule = AgendaFragment.this.schedules.get(position);
                    // The placeholder row with id "0" opens nothing; a real event is saved in
                    // SessionManager before CalendarDetail starts.
                    if (!schedule.getId().equals("0")) {
                        SessionManager.getInstance().saveSelectedSchedule(schedule);
                        AgendaFragment.this.startActivity(new Intent(AgendaFragment.this.hostActivity, CalendarDetail.class));
                    }
                }
            });
            this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
            this.progressBar.getIndeterminateDrawable().setColorFilter(
                    AppUtils.getColor(this.hostActivity, R.color.progressBarTintColor),
                    PorterDuff.Mode.SRC_IN
            );
            // Hidden until fetchSchedule starts.
            this.progressBar.setVisibility( View.GONE);
            this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swiperefresh);
            this.refreshLayout.setOnRefreshListener(this);
            this.calendarGrid = (GridView) this.rootView.findViewById(R.id.calendar);
            // The list and its adapter must exist before fetchSchedule, whose callbacks call
            // loadEvents on them.
            this.schedules = new ArrayList();
            this.eventAdapter = new EventAdapter(this.hostActivity, this.schedules);
            eventsList.setAdapter(this.eventAdapter);
            eventsList.setVerticalFadingEdgeEnabled(false);
            // Last step, once every view that the fetch and its callbacks touch has been found.
            fetchSchedule();
        }
        return this.rootView;
    }

    @Override
    public void onResume( )
    {
        super.onResume( );

        // Null on either layout when banners are disabled.
        if ( bannerLoader != null )
        {
            bannerLoader.showOrFetchBanner( );
        }
    }

    /**
     *
     * @see MenuActivity
     */
    @Override
    public boolean canGoBack() {
        // Returns true unconditionally, for MenuActivity to read.
        return true;
    }
}
