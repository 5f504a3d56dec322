/*
 * Shows the user's contact list fetched from the server and lets the user add a contact, delete
 * one, or send a message to one. Each change is a POST, and each success triggers a full reload
 * through loadContacts. loadContacts refills the shared contacts list in place, then calls
 * updateList to build or refresh the adapter and to show or hide the add button. Pull-to-refresh
 * and the onContactsRefresh callback use the same reload path.
 */
package com.torvovo.gps.ui.UserCenter.Contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.response.ResContactPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactActions;
import unnamed.ContactPickerDialog;
import unnamed.ContactsAdapter;
import unnamed.DateFormatter;
import unnamed.DialogUtil;
import unnamed.HttpClient;
import unnamed.ResponseCallback;

/**
 * The activity is its own click listener and also the callback target for the adapter and the
 * picker dialog, so row actions and dialog results come back here.
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener, ContactActions, ContactPickerDialog.ContactPickerListener {
    /**
     * The adapter is built over this exact instance, so the list must only be changed in place;
     * assigning a new list would leave the adapter showing stale rows.
     */
    private List<ResContactPeople> contacts = new ArrayList<>();
    private RecyclerView recyclerView;
    private Button addButton;

    private SwipeRefreshLayout refreshLayout;
    private ContactsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_page);
        findViewById(R.id.backButton).setOnClickListener(this);
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        // Stays hidden until the first successful load, when updateList decides from the count
        // whether adding is allowed.
        addButton.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        loadContacts();
    }

    private void loadContacts() {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.waiting));
        // Both callbacks dismiss the loading dialog and stop the swipe spinner, since the reload
        // may have started from pull-to-refresh. On failure, the shown list and the button state
        // stay as they were.
        HttpClient.getWithParams(this, "https://api-server.example/api/v1/center/contact", null, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(progressDialog);
                refreshLayout.setRefreshing(false);
                List<ResContactPeople> list = JSON.parseArray(data, ResContactPeople.class);
                // Clear followed by addAll keeps the list object the adapter holds. For example, a
                // response with two entries replaces three old ones, and updateList then shows the
                // add button.
                contacts.clear();
                contacts.addAll(list);
                updateList();
            }

            @Override
            public void handleResponseFail(int code, String error, String data) {
                DialogUtil.dismiss(progressDialog);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The first call wires up the adapter, its two listeners and the layout manager; later calls
     * only notify the adapter of new data.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new ContactsAdapter(contacts);
            adapter.setContactActions(this);
            adapter.setContactPickerListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // At most three contacts can be added
        if (contacts.size() < 3) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The new contact is chosen in this dialog, and its result returns through the
     * ContactPickerListener methods this activity implements.
     */
    private void showAddDialog() {
        ContactPickerDialog dialog = new ContactPickerDialog(this);
        dialog.setListener(this);
        dialog.show();
    }

    /**
     * Posts the contact's phone number as the only parameter. Success shows a toast and reloads
     * the list; failure shows the server's error text and leaves the list unchanged.
     */
    @Override
    public void sendContactMessage(ResContactPeople contact) {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.waiting));
        Map<String, String> params = new HashMap<>();
        params.put("phone", contact.getPhone());
        HttpClient.postForm(this, "https://api-server.example/api/v1/center/contact_msg", params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(ContactsActivity.this, DateFormatter.getResString(ContactsActivity.this, R.string.send_success), Toast.LENGTH_SHORT).show();
                loadContacts();
            }

            @Override
            public void handleResponseFail(int code, String error, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(ContactsActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onContactsRefresh() {
        loadContacts();
    }

    /**
     * Sends only the phone number as the key for the deletion. On success the whole list is
     * reloaded from the server rather than the row being removed locally.
     */
    @Override
    public void deleteContact(ResContactPeople people) {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.waiting));
        Map<String, String> params = new HashMap<>();
        params.put("phone", people.getPhone());
        HttpClient.postForm(this, "https://api-server.example/api/v1/center/contact_del", params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int code, String data) {
                DialogUtil.dismiss(progressDialog);
                loadContacts();
            }

            @Override
            public void handleResponseFail(int code, String error, String data) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(ContactsActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id match no case and do nothing.
        switch (view.getId()) {
            case R.id.backButton: {
                finish();
                break;
            }
            case R.id.addButton: {
                showAddDialog();
                break;
            }
        }
    }
}
