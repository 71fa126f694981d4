/*
 * Singleton that reads function_config.xml, creates each item's class by name through reflection,
 * calls init on it and stores the instance on its item. enterFunction picks an item by type and
 * calls enter, and quitFunction calls quit on the current one. init uses MyContext's Context, so
 * MyContext.init has to run first.
 */
package com.galtetix.talkingtom.function;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.IOException;
import java.util.List;

/**
 * 功能逻辑管理
 *
 */
public class FunctionManager {
	private static FunctionManager instance=new FunctionManager();
	
	/**
	 * 配置项
	 */
	private List<FunctionConfig.Item> configItems;
	
	private Function currentFunction;
	
	private FunctionManager() {
		
	}
	
	public static FunctionManager getInstance() {
		return instance;
	}
	
	public void init() {
		FunctionConfig config=null;
		try {
			config=(FunctionConfig) XmlToolW3CAndroid.getInstance().toBean(MyContext.getInstance().getContext().getAssets().open("configs/function_config.xml"), FunctionConfig.class, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		configItems=config.getItems();
		// One try wraps the whole loop, so the first class that fails to load or cast stops it,
		// and later items are left without a function.
		try {
			for(FunctionConfig.Item item:configItems) {
				// clz must be a fully qualified name of a Function with a public no-argument
				// constructor.
				Function function=(Function) Class.forName(item.getClz()).newInstance();
				function.init();
				item.setFunction(function);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void enterFunction(String type) {
		setCurrentFunction(type);
		if(currentFunction!=null) {
			currentFunction.enter();
		}
	}
	
	/**
	 * currentFunction is not cleared here, so destroy calls quit again on the same function.
	 */
	public void quitFunction() {
		if(currentFunction!=null) {
			currentFunction.quit();
		}
	}
	
	/**
	 * A null or empty type clears the current function. For a duplicate type the first match wins,
	 * and an unknown type leaves the previous function in place, so enterFunction enters that one
	 * again.
	 */
	private void setCurrentFunction(String type) {
		if(!StringTool.isNull(type)) {
			for(FunctionConfig.Item item:configItems) {
				if(item.getType().equals(type)) {
					this.currentFunction=item.getFunction();
					return;
				}
			}
		}else {
			this.currentFunction=null;
		}
	}
	
	public void destroy() {
		quitFunction();
	}
	
}
