/*
 * Shows the store's cash balance, frozen amount and credit balance with a paged list of statement
 * records, and leads the user to withdrawal, recharge, bank-card binding or the rules page. Each
 * network call goes through ApiClient with a request code, and the reply comes back to
 * onExecuteSuccess or onExecuteFail. onExecuteSuccess parses the JSON, stores values in fields and
 * posts a message code to the Handler built in onCreate, which does the screen work. Paging keeps
 * currentPage and requestedPage apart, so the page number moves forward only after a page has
 * arrived. An EventBus subscription is registered in onCreate and removed in onDestroy, and it
 * reloads the first page and the balances.
 */
package com.store.app.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.TokenRecordAdapter;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*  提现管理
* */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BalanceActivity extends BaseActivity
  implements AbsListView.OnScrollListener, RequestCallback
{
  private LinearLayout cacheLayout;
  private ApiClient presenter;
  private TextView walletText;
  private TokenRecordAdapter recordAdapter;
  private Handler handler;
  /**
   * Index of the last row on screen. onScroll writes it, and onScrollStateChanged compares it with
   * itemCount.
   */
  private int lastVisibleItem;
  /**
   * Row count of the adapter made at the last statements refresh (handler code 0). It is 0 until
   * then.
   */
  private int itemCount;
  private AlertDialog dialog;
  private TextView amountText;
  private TextView titleText;
  private ProgressDialog progressDialog;
  private LinearLayout submitLayout;
  private LinearLayout rechargeLayout;
  private Context context;
  private ListView recordList;
  private String message;
  private LogoutUtils helper;
  /**
   * Records from every page loaded so far. Page one replaces it, and later pages swap in a new
   * merged array.
   */
  private JSONArray records = new JSONArray();
  /**
   * Last page whose response was parsed. requestedPage is the page asked for most recently.
   */
  private int currentPage = 1;
  private int requestedPage = 1;
  /**
   * True while the window alpha is lowered. Code 0 and the back key reset it and restore full
   * opacity.
   */
  boolean backgroundDimmed=false;
  private final int codeEight =8;
  /**
   * Message codes posted from the bank-card response (request 2): one for a bound card, one for
   * none.
   */
  private final int bankCardLoaded =9;
  private final int noBankCard =10;
  private final int codeEleven =11;
  private PopupWindow popupWindow=null;
  /**
   * Stays "0" until request 1 answers, and is then passed on to the withdrawal screen.
   */
  private String usableBalance="0";
  private View loadingView;
  private TextView frozenText;
  private TextView creditText;

  private String frozenAmount="";
  private String creditBalance="";
  private String bankName="";
  private String bankAccount="";

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.balancerecord);
    context=this;
    ExitApplication.getInstance().addActivity(this);

    // These extras may be absent, so TextUtils.isEmpty guards them below before the labels are
    // set.
    frozenAmount=getIntent().getStringExtra("cash_froze");
    creditBalance=getIntent().getStringExtra("credit_balance");

    helper = new LogoutUtils(this);

    presenter = new ApiClient(this);
    // Request 1 loads the usable balance early, so it is ready when the withdrawal screen opens.
    presenter.queryUsableBalance(1);
    handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);

        // Code 2 comes from the scroll listener. Codes 0, 3, 6, bankCardLoaded and noBankCard come
        // from onExecuteSuccess.
        switch (msg.what){

          case 0://显示流水
            if(backgroundDimmed)
            {
              backgroundAlpha(1.0f);
              backgroundDimmed=false;
            }
            cacheLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // A new adapter is needed because records is replaced with a new array, not changed in
            // place, so the old adapter would still hold the previous array.
            recordAdapter = new TokenRecordAdapter(context, records);
            recordList.setAdapter(recordAdapter);
            // The count is taken from the new adapter, and onScrollStateChanged compares against
            // this value.
            itemCount = recordAdapter.getCount();
            break;
          case 1:
            Toast.makeText(BalanceActivity.this,message,Toast.LENGTH_SHORT).show();
            break;
          case 2://加载更多
            // currentPage is left alone here. Example: with currentPage 2, page 3 is requested; if
            // it comes back empty, currentPage stays 2 and the next scroll asks for page 3 again.
            requestedPage = currentPage + 1;
            presenter.queryBalanceLog(3, String.valueOf(requestedPage));
            break;
          case 3: //没有更多流水
            Toast.makeText(BalanceActivity.this, "已经没有了哦", Toast.LENGTH_SHORT).show();
            break;
          case 4:
            Toast.makeText(BalanceActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            break;
          case 5:
            // The dialog cannot be cancelled. A success for request 4 posts code 6, which
            // dismisses it and closes the screen.
            showLoading();
            presenter.applyWithdrawal(4, inputAmount);
            break;
          case 6:
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            Toast.makeText(BalanceActivity.this, "提现申请已被受理，预计将在3个工作日转账至您注册时提供的银行账户内。如果有问题，乐购通客服将主动联系您，谢谢合作！", Toast.LENGTH_LONG).show();
            finish();
            break;
          case 7:
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            Toast.makeText(BalanceActivity.this, message, Toast.LENGTH_LONG).show();
            break;
          case bankCardLoaded:

            if (progressDialog != null) {
              progressDialog.dismiss();
            }

            // bankName and bankAccount were stored by the request 2 handler before this code was
            // posted.
            Intent intent1=new Intent(BalanceActivity.this,WithDrawalsActivity.class);

            intent1.putExtra("bankname",bankName);
            intent1.putExtra("bankno",bankAccount);
            intent1.putExtra("usable_cash_balance",usableBalance);
            startActivity(intent1);

            break;
          case noBankCard://如果用户没有绑定银行卡
            // Returns early if the activity is finishing, because a dialog cannot be shown on a
            // window that is being torn down.
            if(isFinishing()) return;
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(BalanceActivity.this);
            builder.create();
            LayoutInflater inflater = LayoutInflater.from(BalanceActivity.this);
            View addView = inflater.inflate(R.layout.balancedialog, null);// 把自定义布局转换成view对象
            TextView textView=(TextView)addView.findViewById(R.id.balandia_check);
            textView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // dialog is the field assigned from builder.show() below. A click can only come
                  // after that, so it is set by then.
                  dialog.dismiss();
                  Intent intent2=new Intent(BalanceActivity.this,BindBalanceActivity.class);
                  startActivity(intent2);
                  finish();
              }
            });
            builder.setView(addView);// 加载自定义view
            dialog=builder.show();
            break;
        }
      }
    };
    this.creditText=((TextView)findViewById(R.id.tv_xinyong));
    this.loadingView = getLayoutInflater().inflate(R.layout.load, null);
    this.recordList = ((ListView)findViewById(R.id.listrecord));
    this.recordAdapter = new TokenRecordAdapter(this.context, this.records);
    this.recordList.setAdapter(this.recordAdapter);
    this.recordList.setOnScrollListener(this);
    this.cacheLayout = ((LinearLayout)findViewById(R.id.cache));
    this.walletText = ((TextView)findViewById(R.id.wallet));

    this.frozenText = ((TextView)findViewById(R.id.wallet_lock));
    if(!TextUtils.isEmpty(frozenAmount))
      this.frozenText.setText(frozenAmount);
    if(!TextUtils.isEmpty(creditBalance))
      this.creditText.setText(creditBalance);
    findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });


    this.submitLayout = ((LinearLayout)findViewById(R.id.submit));
    this.titleText = ((TextView)findViewById(R.id.title));
    this.submitLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Withdrawal starts with a bank-card lookup. Its response (code 2) decides between
        // bankCardLoaded and noBankCard.
        presenter.queryBankCard(2);
      }
    });
    this.rechargeLayout = ((LinearLayout)findViewById(R.id.recharge));
    this.rechargeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent=new Intent(BalanceActivity.this,BalanceRechargeActivity.class);
        startActivity(intent);
      }
    });
    // Shows the cached static cash balance. onEvent later replaces it through request 5.
    this.walletText.setText(NumberUtils.formatDecimal("" + StoreInfoLoader.cashBalance));
    // Asks for page one. requestedPage is already 1, so the response replaces the list rather than
    // appending.
    this.presenter.queryBalanceLog(3, "1");

    /*提现规则说明*/
    findViewById(R.id.reminder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent=new Intent();
        intent.setClass(BalanceActivity.this, WebViewTGActivity.class);
        intent.putExtra("url","https://help.store.example/?id=1001");
        intent.putExtra("title","提现规则");
        startActivity(intent);
      }
    });

    /*交易记录监听*/
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    /*交易记录监听*/
    EventBus.getDefault().unregister(this);

  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // Example: first visible row 10 and 8 rows visible give 17.
    this.lastVisibleItem = (-1 + (firstVisibleItem + visibleItemCount));
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Load-more fires only when scrolling stops (state 0 is idle) and the last visible row index
    // is the last row of the adapter set at the last statements refresh (itemCount - 1).
    if ((this.lastVisibleItem == this.itemCount - 1) && (scrollState == 0))
    {
      this.loadingView.setVisibility(View.VISIBLE);
      this.handler.sendEmptyMessage(2);
    }
  }

  private String inputAmount;

  /**
   * Keeps at most two decimal places: the text is appended only while no more than one character
   * follows the dot. Example: "12.3" has length 4 with the dot at index 2, and 4 − 2 = 2, so it
   * becomes "12.34". "12.34" gives 5 − 2 = 3 and is rejected.
   */
  private void appendAmount(String text)
  {
    this.inputAmount = this.amountText.getText().toString();
    if (this.inputAmount.indexOf(".") != -1)
    {
      int dotIndex = this.inputAmount.indexOf(".");
      if (this.inputAmount.length() - dotIndex <= 2)
        this.inputAmount += text;
    }
    else
    {
      this.inputAmount += text;
    }
    this.amountText.setText(this.inputAmount);
  }

  /**
   * Sets the alpha of the whole window. 1.0 restores full opacity after dimming.
   */
  public void backgroundAlpha(float bgAlpha)
  {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = bgAlpha; //0.0-1.0
    getWindow().setAttributes(lp);
  }

  public void showLoading()
  {
    // Cannot be cancelled, so it stays up until code 6, code 7 or a bank-card result dismisses it.
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setCancelable(false);
    this.progressDialog.setMessage("提现中...");
    this.progressDialog.setProgressStyle(0);
    this.progressDialog.setProgress(0);
    this.progressDialog.setMax(100);
    this.progressDialog.show();
  }

  public void onAfinalFail()
  {
    // Called when the network layer fails, not when the server returns an error.
    ToastUtils.showToast(this,"请检查本地网络！",0);
  }

  @Override
  public void onExecuteSuccess(int requestCode, String response,String jsonName)
  {
    if (requestCode == 1) {
      try{
        // If parsing fails, the exception is swallowed and usableBalance keeps its earlier value
        // ("0" at first).
        usableBalance=new JSONObject(response).getString("usable_cash_balance");

        Log.v("abc","设置可用金额："+usableBalance);
      }catch (Exception e){
      }
    }
    else if (requestCode == 2) {
      try {
        String institution;
        String account;

        JSONObject json = new JSONObject(response);
        // An empty object means no bank card is bound. That case opens the bind dialog (noBankCard)
        // instead of the withdrawal screen.
        if(!json.toString().equals("{}")){
          institution=json.getString("publishing_institutions");
          account=json.getString("capital_account");

          // These are stored before bankCardLoaded is posted, because its handler copies them into the
          // withdrawal intent.
          bankName=institution;
          bankAccount=account;

          handler.sendEmptyMessage(bankCardLoaded);
        }else {
          handler.sendEmptyMessage(noBankCard);
        }
      }
      catch (Exception e)
      {
      }
    }
    else if (requestCode == 3) {
      try {
        // Page one replaces the whole list; later pages are appended to it.
        JSONArray list = new JSONObject(response).getJSONArray("list");
        // requestedPage decides the mode: 1 replaces the list, anything higher appends to it.
        if (requestedPage > 1) {
          // An empty later page means nothing more to load. It returns before currentPage moves.
          if (list.length() == 0) {
            this.handler.sendEmptyMessage(3);
            return;
          }
          // Copies the old records and then the new ones, keeping their order. Example: 20
          // existing plus 10 new gives 30.
          JSONArray merged = new JSONArray();
          for (int i = 0; i < this.records.length(); i++) merged.put(this.records.get(i));
          for (int i = 0; i < list.length(); i++) merged.put(list.get(i));
          this.records = merged;
        } else {
          this.records = list;
        }
        // The page advances only after a successful parse, so an exception leaves paging where it
        // was.
        currentPage = requestedPage;
        this.handler.sendEmptyMessage(0);
      } catch (Exception e) {
      }
    }
    else if (requestCode == 4) {
      // A withdrawal success (request 4) posts code 6, which shows the accepted message and closes
      // the screen.
      this.handler.sendEmptyMessage(6);
    } else if (requestCode == 5) {
      try {
        JSONObject cash = new JSONObject(response);
        // Values are assigned in order. A missing "gold" key leaves cashBalance and voucherBalance
        // updated but goldBalance and the label unchanged.
        int voucher_balance = Integer.parseInt(cash.getString("voucher_balance"));
        StoreInfoLoader.cashBalance = Double.parseDouble(cash.getString("cash_balance"));
        StoreInfoLoader.voucherBalance = voucher_balance;
        StoreInfoLoader.goldBalance = cash.getString("gold");
        // Writes into shared static StoreInfoLoader fields, so other screens that read them see
        // the new balance.
        this.walletText.setText(NumberUtils.formatDecimal("" + StoreInfoLoader.cashBalance));
      }
      catch (Exception e)
      {
      }

    }

  }

  /**
   * Requests 1 to 4 show the server text as a toast. Request 5 failures show nothing.
   */
  public void onExecuteFail(int requestCode, String response)
  {
    if(requestCode==1)
    {
      ToastUtils.showToast(this,response);
    }
    else if(requestCode==2)
    {
      ToastUtils.showToast(this,response);
    }
    else if(requestCode==3)
    {
      ToastUtils.showToast(this,response);
    }
    else if(requestCode==4)
    {
      ToastUtils.showToast(this,response);
    }

  }

  /*
 * 返回按钮的监听
 */
  @Override
  public boolean onKeyDown(int keyCode,KeyEvent event){
    // 这里重写返回键
    if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
    {
      // While the window is dimmed, the first back press closes the popup and restores the window
      // instead of leaving the screen.
      if(backgroundDimmed)
      {
        backgroundDimmed=false;
        backgroundAlpha(1.0f);
        popupWindow.dismiss();
      }else {
        finish();
      }
    }
    return false;
  }

  /*
  * 交易记录监听
  * */
  public void onEvent(CouponGoCashBean caseBean) {
    Log.v("abc","onEvent 更新流水");
    // Only type 2 events refresh. The wallet first shows the cached StoreInfoLoader.cashBalance, then
    // request 5 replaces it with the server value.
    if(caseBean.type==2)
    {
      // Adds a unit suffix that the text set in onCreate does not have.
      this.walletText.setText(NumberUtils.formatDecimal("" + StoreInfoLoader.cashBalance)+"元");
      // Resetting to 1 makes the reply to request 3 replace the list instead of appending to it.
      requestedPage = 1;
      presenter.queryBalanceLog(3, "1");
      presenter.loadBalance(5);
      presenter.queryUsableBalance(1);
    }
  }
}
