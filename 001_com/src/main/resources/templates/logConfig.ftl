<#include "resource.ftl">
